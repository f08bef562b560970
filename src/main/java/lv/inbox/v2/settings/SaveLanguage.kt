/*
 * Stores the application language string, then applies it at once as the locale, using the context
 * held by the passed settings data store.
 */
package lv.inbox.v2.settings

import androidx.datastore.preferences.core.MutablePreferences
import lv.inbox.v2.updateLocale

internal fun MutablePreferences.saveLanguage(language: String, settingsDataStore: SettingsDataStoreImpl) {
  set(SettingsDataStoreImpl.APPLICATION_LANGUAGE, language)

  updateLocale(settingsDataStore.context, language)
}
