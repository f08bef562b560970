/*
 * Wipes the app cache and asks settingsViewModel to clear all databases, then closes the dialog at
 * once. The shown cacheSize is recomputed only in the callback that runs after the database clear.
 */
package lv.inbox.v2.settings.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.settings.SettingsViewModel

class OtherSection18CacheClearAction(
    private val context: Context,
    private val settingsViewModel: SettingsViewModel,
    private val cacheSize: MutableState<String>,
    private val showCacheDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        clearAppCache(context)
        settingsViewModel.clearAllDatabases {
            cacheSize.value = formatSize(getCacheSize(context))
        }
        showCacheDialog.value = false
    }
}
