/*
 * Closes the address dropdown, then hands its fixed address to the send callback, in that order.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.messagelist.model.EmailAddress

internal class SendEmailAddressFromDropdown(
    private val onSend: (EmailAddress) -> Unit,
    private val emailAddress: EmailAddress,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        onSend(emailAddress)
    }
}
