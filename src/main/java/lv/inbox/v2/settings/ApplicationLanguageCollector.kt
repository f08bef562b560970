/*
 * Forwards one language code downstream for every preferences snapshot it receives.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.Preferences
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class ApplicationLanguageCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key falls back to the current default locale's language, which is read again on
        // each emit.
        downstream.emit(
            (value[SettingsDataStoreImpl.APPLICATION_LANGUAGE] ?: Locale.getDefault().language),
        )
    }
}
