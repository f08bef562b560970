/*
 * Renders a selectable contact account as a checkbox followed by its name. It holds no selection
 * state: the caller passes selected and decides what a tap changes. Checkbox and label colours
 * come from the app's custom theme resources.
 */
package lv.inbox.v2.welcome.ui

import android.accounts.Account
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.theme.LocalAppCustomResources

/**
 * One contact account row: a checkbox and the account name. Taps are reported through onClick.
 */
@Composable
fun ContactItem(
    account: Account?,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The whole row is clickable and the checkbox forwards to the same onClick, so tapping the box
    // or the name toggles once either way.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 10.dp)
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The test tag lets UI tests find the checkbox. The theme values are colour ints, wrapped
        // in Color before use.
        Checkbox(
            checked = selected,
            onCheckedChange = { onClick() },
            modifier = Modifier.testTag("welcome_contact_account_checkbox"),
            colors = CheckboxDefaults.colors(
                checkedColor = Color(LocalAppCustomResources.current.checkedBoxColor),
                uncheckedColor = Color(LocalAppCustomResources.current.uncheckedBorderColor)
            )
        )
        Spacer(Modifier.width(8.dp))
        // A null account shows an empty name, and the row keeps its layout.
        Text(
            modifier = Modifier.padding(16.dp),
            text = account?.name.orEmpty(),
            style = TextStyle(
                fontSize = 18.sp,
                lineHeight = 22.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                letterSpacing = 0.02.sp,
            )
        )
    }
}
