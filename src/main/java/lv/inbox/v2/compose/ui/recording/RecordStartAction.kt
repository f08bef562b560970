/*
 * Vibrates the device, flips the shared pressed flag, then runs onRecord. The flag is flipped, not
 * set, so a second call turns it back off.
 */
package lv.inbox.v2.compose.ui.recording

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.compose.data.vibrator
import lv.inbox.v2.compose.ui.vibrate

class RecordStartAction(
    private val context: Context,
    private val onRecord: () -> Unit,
    private val isPressedRecordButton: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        vibrate(context.vibrator())
        isPressedRecordButton.value = !isPressedRecordButton.value
        onRecord()
    }
}
