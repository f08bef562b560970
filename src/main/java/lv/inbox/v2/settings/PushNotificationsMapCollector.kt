/*
 * Maps each Preferences snapshot to the stored push-notifications flag; because emit returns Unit,
 * never null, false is emitted only when the key is absent.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PushNotificationsMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        value[SettingsDataStoreImpl.PUSH_NOTIFICATIONS]?.let {
            collector.emit(
                it
            )
        } ?: collector.emit(false)
    }
}
