/*
 * Opens the translate sheet from the more menu and asks the view model to prewarm translation.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.message.data.MessageViewModel

class TranslateAction(
    private val messageViewModel: MessageViewModel,
    private val isTranslateEnabled: MutableState<Boolean>,
    private val showMoreMenu: MutableState<Boolean>,
    private val showTranslateSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // When translation is disabled, the tap does nothing and the more menu stays open.
        if (isTranslateEnabled.value) {
            showMoreMenu.value = false
            showTranslateSheet.value = true
            messageViewModel.prewarmTranslation()
        }
    }
}
