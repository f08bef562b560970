/*
 * Wraps the preferences Flow so collectors receive only the last-shown Long; each collect starts a
 * separate upstream collection through ContactSyncSheetLastShownCollector.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContactSyncSheetLastShownFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(ContactSyncSheetLastShownCollector(collector))
    }
}
