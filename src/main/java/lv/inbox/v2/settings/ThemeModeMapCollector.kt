/*
 * Maps each Preferences snapshot to the stored theme-mode string; because emit returns Unit, never
 * null, "default" is emitted only when the key is absent.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ThemeModeMapCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        value[SettingsDataStoreImpl.THEME_MODE]?.let {
            collector.emit(
                it
            )
        } ?: collector.emit("default")
    }
}
