/*
 * Shows a snackbar asking the user to allow contact access, with a settings action. The allow
 * handler runs only when that action is tapped.
 */
package lv.inbox.v2.compose.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R

internal class ShowContactSyncSnackbarAction(
    private val snackbarHostState: SnackbarHostState,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val handleContactSyncAllow: () -> Any?
) : () -> Job {
    override fun invoke(): Job {
        // Any snackbar already on screen is dismissed first, so this one is not queued behind it.
        snackbarHostState.currentSnackbarData?.dismiss()
        // The returned job lets a caller cancel the snackbar while it waits.
        return coroutineScope.launch {
            val result: SnackbarResult = snackbarHostState.showSnackbar(
                message = context.getString(R.string.allow_contacts_compose),
                actionLabel = context.getString(R.string.settings),
                withDismissAction = true
            )
            when (result) {
                SnackbarResult.ActionPerformed -> {
                    handleContactSyncAllow()
                }

                // Closing the snackbar without tapping the action does nothing.
                SnackbarResult.Dismissed -> {}
            }
        }
    }
}
