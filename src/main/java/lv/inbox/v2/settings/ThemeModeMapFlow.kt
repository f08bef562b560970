/*
 * Adapts a Preferences flow into a theme-mode String flow: each collect wraps the downstream
 * collector in ThemeModeMapCollector, emitting once per snapshot, repeats included.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ThemeModeMapFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>): Unit =
        flow.collect(
            ThemeModeMapCollector(
                collector = collector
            )
        )
}
