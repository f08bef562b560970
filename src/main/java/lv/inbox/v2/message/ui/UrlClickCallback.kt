/*
 * Records the clicked URL, which may be null, then opens the proxy sheet;
 * ProxySheetDismissCallback undoes both.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

private class UrlClickCallback(
    private val clickedUrlDelegate: MutableState<String?>,
    private val showProxySheetDelegate: MutableState<Boolean>,
) : (String?) -> Unit {
    override fun invoke(url: String?) {
        clickedUrlDelegate.value = url
        showProxySheetDelegate.value = true
    }
}
