/*
 * Forwards an email address chosen on a card straight to the search callback, unchanged.
 */
package lv.inbox.v2.message.ui

import lv.inbox.v2.messagelist.model.EmailAddress

internal class SearchEmailAddressFromCard(
    private val onSearch: (EmailAddress) -> Unit,
) : (EmailAddress) -> Unit {
    override fun invoke(it: EmailAddress) {
        onSearch(it)
    }
}
