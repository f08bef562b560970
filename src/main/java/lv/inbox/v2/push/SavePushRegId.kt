package lv.inbox.v2.push

import androidx.datastore.preferences.core.MutablePreferences
import lv.inbox.v2.settings.SettingsDataStoreImpl

/**
 * Write the push token into Preferences DataStore under `PUSH_REG_ID`.
 */
internal class SavePushRegId(
  private val token: String,
) : suspend (MutablePreferences) -> Unit {
  override suspend fun invoke(
    preferences: MutablePreferences,
  ) {
    // Overwrites any token already stored under this key; other preferences stay untouched.
    preferences[SettingsDataStoreImpl.PUSH_REG_ID] = token
  }
}
