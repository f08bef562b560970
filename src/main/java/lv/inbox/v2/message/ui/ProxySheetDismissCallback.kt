/*
 * Dismissing the proxy sheet hides it and clears the clicked URL, so a later open starts with no
 * stale link.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

private class ProxySheetDismissCallback(
    private val showProxySheetDelegate: MutableState<Boolean>,
    private val clickedUrlDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showProxySheetDelegate.value = false
        clickedUrlDelegate.value = null
    }
}
