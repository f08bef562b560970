/*
 * A cold Boolean flow: every collect starts the upstream preferences flow and passes its snapshots
 * through a new SaveContactOnSendCollector.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SaveContactOnSendFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SaveContactOnSendCollector(collector))
    }
}
