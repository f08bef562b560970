/*
 * Callable that animates the bottom sheet closed and then clears the visibility flag, both in one
 * launched coroutine.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideContactSyncSheetAction(
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val showContactSyncPrivacyPolicyBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    /*
     * Hides the contact-sync privacy-policy bottom sheet.
     */
    override fun invoke() {
        coroutineScope.launch {
            // hide suspends until the animation ends, so the flag is cleared only afterwards; if
            // the coroutine is cancelled during hide, the flag stays true.
            sheetState.hide()
            /*
             * Hide the contact-sync privacy-policy bottom sheet.
             */
            showContactSyncPrivacyPolicyBottomSheet.value = false
        }
    }
}
