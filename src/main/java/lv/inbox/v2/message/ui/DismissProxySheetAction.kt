/*
 * Hides the proxy sheet and clears the clicked URL, leaving the same state as
 * ClearProxySheetAction.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

internal class DismissProxySheetAction(
    private val showProxySheet: MutableState<Boolean>,
    private val clickedUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showProxySheet.value = false
        clickedUrl.value = null
    }
}
