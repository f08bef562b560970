/*
 * Closes the more menu, then runs the supplied callback that shows remote images.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

class ShowRemoteImagesAction(
    private val onShowRemoteImagesClick: () -> Unit,
    private val showMoreMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        onShowRemoteImagesClick()
    }
}
