/*
 * Adapts a Preferences flow into a start-time String flow: each collect wraps the downstream
 * collector in StartTimeMapCollector, emitting once per snapshot, repeats included.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class StartTimeMapFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>): Unit =
        flow.collect(
            StartTimeMapCollector(
                collector = collector
            )
        )
}
