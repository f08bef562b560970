/*
 * Adapts a Preferences flow into the push-notifications Boolean flow: each collect wraps the
 * downstream collector in PushNotificationsMapCollector, emitting once per snapshot.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PushNotificationsMapFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>): Unit =
        flow.collect(
            PushNotificationsMapCollector(
                collector = collector
            )
        )
}
