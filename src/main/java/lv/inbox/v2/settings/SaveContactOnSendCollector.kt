/*
 * Maps each preferences snapshot to whether contacts are saved on send, treats a missing key as
 * true, and forwards the result.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SaveContactOnSendCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit((value[SettingsDataStoreImpl.SAVE_CONTACT_ON_SEND] ?: true))
    }
}
