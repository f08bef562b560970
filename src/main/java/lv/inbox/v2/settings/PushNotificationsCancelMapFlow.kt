package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Adapts a Preferences flow into the Boolean push-notification cancel flag by routing it through
 * PushNotificationsCancelMapCollector.
 */
class PushNotificationsCancelMapFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {

    /**
     * Each collection collects the upstream Preferences flow again, so every snapshot yields one
     * Boolean, even when this flag is unchanged.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>): Unit =
        flow.collect(
            PushNotificationsCancelMapCollector(
                collector = collector
            )
        )
}
