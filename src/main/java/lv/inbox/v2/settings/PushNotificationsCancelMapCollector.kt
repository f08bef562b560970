/*
 * Maps each Preferences snapshot to the stored cancel flag for push notifications; because emit
 * returns Unit, never null, false is emitted only when the key is absent.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PushNotificationsCancelMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        value[SettingsDataStoreImpl.PUSH_NOTIFICATIONS_CANCEL]?.let {
            collector.emit(
                it
            )
        } ?: collector.emit(false)
    }
}
