/*
 * Does what RecordStartAction does, plus logging a Firebase Analytics event before onRecord runs.
 * The order is vibrate, flip the shared pressed flag, log, then call back. Repeated calls log one
 * event each and flip the flag back and forth.
 */
package lv.inbox.v2.compose.ui.recording

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.core.os.bundleOf
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lv.inbox.v2.compose.data.vibrator
import lv.inbox.v2.compose.ui.vibrate

class RecordStartAnalyticsAction(
    private val context: Context,
    private val onRecord: () -> Unit,
    private val isPressedRecordButton: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        vibrate(context.vibrator())
        isPressedRecordButton.value = !isPressedRecordButton.value
        with(Firebase.analytics) {
            // The event is a screen_view that uses one fixed name for both screen_name and
            // screen_class.
            logEvent("screen_view", bundleOf("screen_name" to "VoiceRecorderStartRecord", "screen_class" to "VoiceRecorderStartRecord"))
        }
        onRecord()
    }
}
