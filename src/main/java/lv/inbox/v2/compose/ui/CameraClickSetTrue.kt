/*
 * Callback that raises a shared boolean state to true when called.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState

internal class CameraClickSetTrue(
    private val onCameraClick: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onCameraClick.value = true
    }
}
