/*
 * Maps each Preferences snapshot to the SEND_ATTACHMENT Int and forwards it downstream, falling
 * back to 1 when no value is stored.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SendAttachmentCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[SettingsDataStoreImpl.SEND_ATTACHMENT] ?: 1
        )
    }
}
