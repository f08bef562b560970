/*
 * Wraps the snackbar lambda as a callable class, discarding its returned Job.
 */
package lv.inbox.v2.compose.ui

import kotlinx.coroutines.Job

internal class ContactSyncSnackbarAction(
    private val showContactSyncSnackbar: () -> Job
) : () -> Unit {
    override operator fun invoke() {
        showContactSyncSnackbar()
    }
}
