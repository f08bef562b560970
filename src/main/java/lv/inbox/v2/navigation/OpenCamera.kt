/*
 * Callback that shows the camera by setting its shared visibility flag to true.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class OpenCamera(
    private val showCamera: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowCamera(showCamera, true)
    }
}
