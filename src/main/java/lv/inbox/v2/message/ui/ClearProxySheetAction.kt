/*
 * Hides the proxy sheet and forgets the clicked URL, undoing both values that
 * ProxyUrlClickedAction set.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

internal class ClearProxySheetAction(
    private val showProxySheet: MutableState<Boolean>,
    private val clickedUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showProxySheet.value = false
        clickedUrl.value = null
    }
}
