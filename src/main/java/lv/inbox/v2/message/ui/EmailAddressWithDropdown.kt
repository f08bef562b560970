/*
 * Renders an email address as a tappable label that opens a dropdown with copy, send and search
 * actions for it. The label is built from the address's personal name and address fields. One
 * remembered Boolean state drives the menu. The label's click sets it true and dismissal sets it
 * false. The same state object goes to each item's handler factory along with the address. Send
 * and search go to caller-supplied callbacks, while copying uses the current Android context.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.messagelist.model.EmailAddress

// Shows an email address; tapping it opens a dropdown menu of actions for that address.
@Composable
fun EmailAddressWithDropdown(
    emailAddress: EmailAddress,
    onSend: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read here because CompositionLocals can only be read during composition, not inside the
    // click lambdas; it is passed on to the clipboard handler.
    val context = LocalContext.current
    // The state object is kept under its own name so it can be handed to the handler factories,
    // while expanded reads and writes the same value by delegation.
    val expandedState = remember { mutableStateOf(false) }
    var expanded by expandedState

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // "Name <address>" when both are present, otherwise whichever is available
        val label =
            buildString {
                // A null or blank name counts as missing, so whitespace-only names never reach the
                // label.
                val personalValue = emailAddress.personal?.takeIf { it.isNotBlank() }
                val addressValue = emailAddress.address
                when {
                    personalValue != null && addressValue.isNotBlank() -> append(
                        "$personalValue <${addressValue.trim()}>"
                    )

                    // Reached when the name exists but the address is blank, avoiding empty angle
                    // brackets; otherwise the raw, untrimmed address is shown, even if blank.
                    personalValue != null -> append(personalValue)
                    else -> append(addressValue)
                }
            }
        Text(
            text = label,
            modifier = Modifier.clickable { expanded = true },
            style =
                TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(400),
                    fontSize = 14.sp,
                    lineHeight = 21.sp,
                    letterSpacing = 0.02.sp
                ),
        )

        // Tapping outside the menu or pressing back calls onDismissRequest, which closes it.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each handler gets the menu state so it can close the menu itself.
            DropdownMenuItem(
                text = {
                    copyEmailMenuLabel()
                },
                onClick = CopyEmailAddressToClipboard(context, emailAddress, expandedState)
            )
            DropdownMenuItem(
                text = {
                    sendMessageMenuLabel()
                },
                onClick = SendEmailAddressFromDropdown(onSend, emailAddress, expandedState)
            )
            DropdownMenuItem(
                text = {
                    searchMenuLabel()
                },
                onClick = SearchEmailAddressFromDropdown(onSearch, emailAddress, expandedState)
            )
        }
    }
}

// The dropdown's three labels: copy the address, write to it, search for it.
@Composable
private fun copyEmailMenuLabel() {
    // Each label's text comes from string resources, so it follows the device locale.
    Text(text = stringResource(R.string.copy_email))
}

@Composable
private fun sendMessageMenuLabel() {
    Text(text = stringResource(R.string.send_message))
}

@Composable
private fun searchMenuLabel() {
    Text(text = stringResource(R.string.search))
}
