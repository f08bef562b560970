/*
 * Runs the refresh callback for a keyboard action and ignores the KeyboardActionScope it receives.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.text.KeyboardActionScope

internal class SearchKeyboardActionHandler(
    private val onRefresh: () -> Unit,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        onRefresh()
    }
}
