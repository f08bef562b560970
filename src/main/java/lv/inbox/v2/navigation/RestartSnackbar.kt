/*
 * Shows a snackbar offering a restart that stays until the user acts, and completes the pending
 * in-app update through the Play update manager only when the restart action is tapped.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.google.android.play.core.appupdate.AppUpdateManager
import lv.inbox.mailapp.R

internal suspend fun showRestartSnackbar(
    snackbarHostState: SnackbarHostState,
    context: Context,
    appUpdateManager: AppUpdateManager
) {
    val result = snackbarHostState.showSnackbar(
        message = context.getString(R.string.restart_for_update),
        actionLabel = context.getString(R.string.restart),
        withDismissAction = true,
        duration = SnackbarDuration.Indefinite
    )
    // Any other result, such as closing the snackbar with its dismiss action, leaves the update
    // uncompleted.
    if (result == SnackbarResult.ActionPerformed) {
        appUpdateManager.completeUpdate()
    }
}
