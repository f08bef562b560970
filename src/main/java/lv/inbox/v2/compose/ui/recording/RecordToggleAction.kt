/*
 * Clears the pressed flag on every call, unlike RecordStartAction, which flips it. Then it runs
 * onToggleRecord.
 */
package lv.inbox.v2.compose.ui.recording

import androidx.compose.runtime.MutableState

class RecordToggleAction(
    private val onToggleRecord: () -> Unit,
    private val isPressedRecordButton: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isPressedRecordButton.value = false
        onToggleRecord()
    }
}
