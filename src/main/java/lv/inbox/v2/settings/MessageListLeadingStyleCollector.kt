/*
 * Maps each preferences snapshot to the message list leading style string and forwards it
 * downstream.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MessageListLeadingStyleCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // "modern" is used when nothing is stored.
        downstream.emit((value[SettingsDataStoreImpl.MESSAGE_LIST_LEADING_STYLE] ?: "modern"))
    }
}
