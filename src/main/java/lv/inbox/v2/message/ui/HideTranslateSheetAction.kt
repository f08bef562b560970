/*
 * Hides the translate sheet by setting its shared Compose state flag to false.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

class HideTranslateSheetAction(
    private val showTranslateSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTranslateSheet.value = false
    }
}
