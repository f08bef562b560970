/*
 * Emits SHOW_NEWS from every Preferences snapshot, defaulting to true rather than false, so an
 * unset key yields true.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ShowNewsCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[SettingsDataStoreImpl.SHOW_NEWS] ?: true
        )
    }
}
