/*
 * Launches a coroutine that shows a plain message snackbar about contact syncing, and returns its
 * job.
 */
package lv.inbox.v2.compose.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R

/**
 * Shows "Syncing contacts" snackbar
 */
internal class ShowSyncingContactsSnackAction(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState
) : () -> Job {
    override fun invoke(): Job {
        // showSnackbar suspends until the snackbar goes away, so the job stays active while the
        // snackbar is shown.
        return coroutineScope.launch {
            snackbarHostState.showSnackbar(
                message = context.getString(R.string.syncing_contacts_please_wait),
            )
        }
    }
}
