/*
 * Renders a fixed-width scrolling list of suggested contacts, one SuggestionEmailWidget per
 * contact, with its height taken from shared state. Tapping an entry hands the contact and this
 * instance's EmailType to the add callback, empties the shared input text, then reports the
 * now-empty text through the suggestion-list callback.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType

/**
 * Dropdown content listing the e-mail suggestions; picking one adds it
 * and clears the current input.
 * */
internal class SuggestionDropdownContent(
    private val heightDelegate: MutableState<Dp>,
    private val suggestionsList: List<ContactChipData>,
    private val onClickAddEmail: (ContactChipData, EmailType) -> Unit,
    private val type: EmailType,
    private val onSuggestionListClick: (String) -> Unit,
    private val currentInputDelegate: MutableState<String>
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) = with(columnScope) {
        // The height is read from heightDelegate during composition, so a new value there redraws
        // the list at that size, while the width stays at 500 dp.
        LazyColumn(
            modifier = Modifier
                .width(500.dp)
                .height(heightDelegate.value),
            content = {
                items(suggestionsList) { contact ->
                    SuggestionEmailWidget(
                        contact,
                        {
                            onClickAddEmail(contact, type)
                            // The input is cleared before the next call, so that callback always
                            // receives an empty string rather than the text typed before the pick.
                            currentInputDelegate.value = ""
                            onSuggestionListClick(currentInputDelegate.value)
                        }
                    )
                }
            }
        )
    }

}
