/*
 * Closes the address dropdown and then starts a search for the fixed address the dropdown was
 * built for.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.messagelist.model.EmailAddress

internal class SearchEmailAddressFromDropdown(
    private val onSearch: (EmailAddress) -> Unit,
    private val emailAddress: EmailAddress,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        onSearch(emailAddress)
    }
}
