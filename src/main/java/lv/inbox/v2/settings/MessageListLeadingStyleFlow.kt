/*
 * A cold flow of leading style strings: every collect starts the upstream preferences flow and
 * routes its snapshots through MessageListLeadingStyleCollector.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessageListLeadingStyleFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(MessageListLeadingStyleCollector(collector))
    }
}
