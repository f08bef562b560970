/*
 * Records a Firebase Analytics screen-view event for the voice recorder screen, then vibrates
 * through the context's vibrator; the event is logged before the vibration starts.
 */
package lv.inbox.v2.compose.ui

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lv.inbox.v2.compose.data.vibrator

suspend fun logVoiceRecorderOpen(context: Context) {
    Firebase.analytics.logEvent(
        FirebaseAnalytics.Event.SCREEN_VIEW,
        bundleOf(
            FirebaseAnalytics.Param.SCREEN_NAME to "VoiceRecorderOpenScreen",
            FirebaseAnalytics.Param.SCREEN_CLASS to "VoiceRecorderOpenScreen"
        )
    )
    vibrate(context.vibrator())
}
