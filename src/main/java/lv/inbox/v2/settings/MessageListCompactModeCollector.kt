/*
 * Maps each preferences snapshot to the compact-mode flag for the message list and forwards it
 * downstream.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MessageListCompactModeCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key means compact mode is off.
        downstream.emit((value[SettingsDataStoreImpl.MESSAGE_LIST_COMPACT_MODE] ?: false))
    }
}
