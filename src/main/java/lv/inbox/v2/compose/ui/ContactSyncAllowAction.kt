/*
 * Runs when the user allows contact sync. If contacts access is granted, it enables periodic sync
 * for the current account, saves the sync status as on, and returns the Job that shows the
 * snackbar. Otherwise it marks that a permission result is awaited. It then either asks for read
 * and write contacts access or opens the app settings screen.
 */
package lv.inbox.v2.compose.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Job
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.welcome.ui.appSettings
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.settings.ui.enableContactsPeriodicSync

internal class ContactSyncAllowAction(
    private val settingsViewModel: SettingsViewModel,
    private val showSyncingContactsSnack: () -> Job,
    private val activity: Activity?,
    private val permissionViewModel: PermissionViewModel,
    private val contactsGranted: State<Boolean>,
    private val waitingForPermission: MutableState<Boolean>,
    private val permissionAlreadyRequested: MutableState<Boolean>,
    private val context: Context
) : () -> Any? {
    @Suppress("MissingPermission")
    override operator fun invoke(): Any? {
        return if (contactsGranted.value) {
            // With no account, periodic sync is skipped, but the status is still saved as on.
            settingsViewModel.getAccount()?.let(::enableContactsPeriodicSync)
            settingsViewModel.saveContactSyncStatus(true)
            showSyncingContactsSnack()
        } else {
            waitingForPermission.value = true
            // Settings are opened only when all three checks pass. With a null activity, the
            // prompt is requested again.
            if (permissionAlreadyRequested.value &&
                activity != null &&
                !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
            ) {
                // The system no longer shows the prompt, so send the user to the app settings.
                activity?.let { act ->
                    context.startActivity(act.appSettings())
                }
            } else {
                // The flag is set before the request, so the next call can tell this prompt was
                // already shown.
                permissionAlreadyRequested.value = true
                permissionViewModel.requestPermission(
                    listOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    )
                )
            }
        }
    }
}
