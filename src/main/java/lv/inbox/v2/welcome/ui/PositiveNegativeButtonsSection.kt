/*
 * Lays out a full-width row of text buttons: an optional cancel button on the left and a positive
 * button on the right, with a weighted spacer between them. Each button is clickable text whose
 * tap launches the caller's callback in a coroutine scope remembered per button.
 */
package lv.inbox.v2.welcome.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R

@Composable
fun PositiveNegativeButtonsSection(
    positiveButtonName: String,
    showCancel: Boolean,
    onCancelClick: () -> Unit,
    onPositiveClick: () -> Unit,
) {
    Row(modifier = Modifier
        .padding(20.dp)
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {

        // When false, only the spacer and the positive button are laid out.
        if (showCancel) {
            BottomButton(
                buttonText = stringResource(id = R.string.cancel),
                onClick = { onCancelClick() }
            )
        }

        // Weight 1f gives the spacer all leftover width, so the positive button stays at the right
        // edge whether or not cancel is shown.
        Spacer(
            modifier = Modifier
                .weight(1f)
                .background(Color.Transparent)
        )

        BottomButton(
            buttonText = positiveButtonName,
            onClick = { onPositiveClick() }
        )
    }
}

@SuppressLint("SuspiciousIndentation")
@Composable
fun BottomButton(
    buttonText: String,
    onClick: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The handler ignores the tapped character offset, so a tap anywhere on the text fires the
    // callback.
    ClickableText(
        text = AnnotatedString(buttonText),
        modifier = Modifier.padding(start = 20.dp, end = 30.dp),
        style = MaterialTheme.typography.bodyLarge,
        onClick = {
            // The click callback runs in a coroutine bound to this composition
            scope.launch { onClick() }
        }
    )
}
