/*
 * Turns a preferences flow into an Int flow by passing each Preferences snapshot to
 * SendAttachmentCollector, which wraps the downstream collector.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsDataStoreImplSpecialMap8(private val unsafeTransform: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        unsafeTransform.collect(SendAttachmentCollector(collector))
    }
}
