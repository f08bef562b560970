/*
 * Sets the pressed flag to false, not flips it, then calls onStop, so repeated calls leave it off.
 */
package lv.inbox.v2.compose.ui.recording

import androidx.compose.runtime.MutableState

class RecordStopAction(private val onStop: () -> Unit, private val isPressedRecordButton: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        isPressedRecordButton.value = false
        onStop()
    }
}
