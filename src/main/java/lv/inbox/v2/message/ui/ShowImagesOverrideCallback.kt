/*
 * Sets the show-images override to true; this callback never resets it to false.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

private class ShowImagesOverrideCallback(
    private val showImagesOverrideDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showImagesOverrideDelegate.value = true
    }
}
