/*
 * Maps each preferences snapshot to a notification tone URI string and forwards it downstream.
 */
package lv.inbox.v2.settings

import android.media.RingtoneManager
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotificationToneCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // When no tone is stored, the system default notification sound URI from RingtoneManager
        // is turned into a string, so downstream receives a non-null string.
        downstream.emit(
            (
                value[SettingsDataStoreImpl.NOTIFICATION_TONE] ?: RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION,
                ).toString()
                ),
        )
    }
}
