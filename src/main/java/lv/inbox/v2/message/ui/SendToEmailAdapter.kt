package lv.inbox.v2.message.ui

import lv.inbox.v2.messagelist.model.EmailAddress

/**
 * Forwards the selected email address to the onSendToEmail callback.
 */
internal class SendToEmailAdapter(private val onSendToEmail: (EmailAddress) -> Unit) :
    (EmailAddress) -> Unit {
    /**
     * Thin adapter that passes the address through unchanged.
     */
    override fun invoke(it: EmailAddress) {
        onSendToEmail(it)
    }
}
