/*
 * Decides, once the contact sync setting is known, whether to load contacts in the background or
 * to remind the user about sync, with the reminder throttled by a timestamp saved through
 * SettingsViewModel.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.settings.SettingsViewModel

suspend fun CoroutineScope.checkContactSync(
    showContactSyncSnackbar: () -> Job,
    settingsViewModel: SettingsViewModel,
    isContactSyncOn: State<Boolean?>,
    contactsGranted: State<Boolean>,
    composeViewModel: ComposeViewModel,
    lastShownTimestamp: State<Long>
) {
    val isSyncOn = isContactSyncOn.value
    // A null setting means it is not yet known, so nothing happens.
    if (isSyncOn != null) {
        if (contactsGranted.value && isSyncOn) {
            // The load runs on the IO dispatcher as a child of the calling scope.
            launch(Dispatchers.IO) {
                composeViewModel.interceptContacts(50)
            }
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            // Show the snackbar at most once a week (604 800 000 ms)
            if (currentTimeMillis - lastShownTimestamp.value >= 604_800_000L) {
                showContactSyncSnackbar()
                // Saving the show time restarts the window: shown at T, it reappears only from T +
                // 604 800 000.
                settingsViewModel.saveContactSyncSheetLastShown(currentTimeMillis)
            }
        }
    }
}
