package lv.inbox.v2.message.ui

import lv.inbox.v2.messagelist.model.EmailAddress

/**
 * Forwards the selected email address to the onSearch callback.
 */
internal class SearchEmailAdapter(private val onSearch: (EmailAddress) -> Unit) :
    (EmailAddress) -> Unit {
    /**
     * Thin adapter that passes the address through unchanged.
     */
    override fun invoke(it: EmailAddress) {
        onSearch(it)
    }
}
