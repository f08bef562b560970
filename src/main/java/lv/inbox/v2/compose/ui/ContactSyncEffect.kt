package lv.inbox.v2.compose.ui

import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.settings.ui.enableContactsPeriodicSync
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Enables contact sync on the provided settings view model and clears the
 * waiting-for-permission flag once the action has completed.
 */
@Suppress("MissingPermission")
internal suspend fun enableContactSync(
    settingsViewModel: SettingsViewModel,
    showSyncingContactsSnack: () -> Job,
    waitingForPermission: MutableState<Boolean>
) {
    // With no account, periodic sync is skipped, yet the status is still saved as on and the snack
    // still shows.
    settingsViewModel.getAccount()?.let(::enableContactsPeriodicSync)
    settingsViewModel.saveContactSyncStatus(true)
    waitingForPermission.value = false
    showSyncingContactsSnack()
}
