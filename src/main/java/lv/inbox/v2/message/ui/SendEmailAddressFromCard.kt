/*
 * Passes an email address chosen on a card straight to the send callback, unchanged.
 */
package lv.inbox.v2.message.ui

import lv.inbox.v2.messagelist.model.EmailAddress

internal class SendEmailAddressFromCard(
    private val onSendToEmail: (EmailAddress) -> Unit,
) : (EmailAddress) -> Unit {
    override fun invoke(it: EmailAddress) {
        onSendToEmail(it)
    }
}
