/*
 * Callback object that closes the voice recorder by clearing its shared flag.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.MutableState

internal class VoiceRecordingHide(
    private val onVoiceRecordingClick: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onVoiceRecordingClick.value = false
    }
}
