/*
 * Adapts a Preferences flow into the silent-mode Boolean flow: each collect wraps the downstream
 * collector in SilentModeMapCollector, emitting once per snapshot.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class SilentModeMapFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>): Unit =
        flow.collect(
            SilentModeMapCollector(
                collector = collector
            )
        )
}
