/*
 * Composable that draws one rounded, red action button centred in a row; a tap hides the soft
 * keyboard and then runs the caller's action.
 */
package lv.inbox.v2.labels.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R

/**
 * buttonText is a string resource id, not literal text, and is resolved through stringResource
 * when composed; the caller's modifier sizes and places the row, not the button.
 */
@Composable
fun LabelSaveDeleteButton(
    modifier: Modifier,
    buttonText: Int,
    onClick: () -> Unit
) {
    // This can be null when no software keyboard controller is available, hence the safe call in
    // the click handler.
    val keyboardController = LocalSoftwareKeyboardController.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Hiding the keyboard comes before onClick so it is dismissed even if the action navigates
        // away; the test tag label_action_button lets UI tests find the button.
        Button(
            onClick = { keyboardController?.hide()
                onClick()
            },
            modifier = Modifier
                .wrapContentWidth()
                .height(45.dp)
                .testTag("label_action_button"),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(id = R.color.inbox_company_red)
            )
        ) {
            // White text keeps the label readable on the company red background.
            Text(
                text = stringResource(id = buttonText),
                color = Color.White
            )
        }
    }
}
