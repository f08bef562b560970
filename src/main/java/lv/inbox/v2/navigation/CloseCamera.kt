/*
 * Callback that hides the camera by setting its shared visibility flag to false.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class CloseCamera(
    private val showCamera: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowCamera(showCamera, false)
    }
}
