/*
 * Adapts a Preferences flow into an end-time String flow: each collect wraps the downstream
 * collector in EndTimeMapCollector, so one value follows every snapshot, repeats included.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class EndTimeMapFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>): Unit =
        flow.collect(
            EndTimeMapCollector(
                collector = collector
            )
        )
}
