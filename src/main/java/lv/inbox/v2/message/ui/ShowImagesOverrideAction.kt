/*
 * Turns on the show-images override. Nothing here ever sets it back to false.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState

internal class ShowImagesOverrideAction(
    private val showImagesOverride: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showImagesOverride.value = true
    }
}
