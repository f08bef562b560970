/*
 * Remembers the tapped URL, which may be null, and opens the proxy sheet. The clear and dismiss
 * actions undo both.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

internal class ProxyUrlClickedAction(
    private val clickedUrl: MutableState<String?>,
    private val showProxySheet: MutableState<Boolean>,
) : (String?) -> Unit {
    override fun invoke(s: String?) {
        clickedUrl.value = s
        showProxySheet.value = true
    }
}
