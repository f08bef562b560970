/*
 * Gives the compose/send button one click handler whose behaviour is fixed when it is built. With
 * isOutbox true it enqueues a SyncDataWorker job; otherwise it navigates to the compose_message
 * route. Because the remember call is keyed on isOutbox, switching folders yields a new handler
 * rather than changing the old one.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import lv.inbox.v2.worker.SyncDataWorker

/**
 * Action handler for the send/compose button.
 * When on Outbox folder: triggers sending pending emails
 * When on other folders: navigates to compose message screen
 */
@Composable
fun rememberOutboxSendAction(
    isOutbox: Boolean,
    context: android.content.Context,
    navController: NavHostController
): () -> Unit {
    return remember(isOutbox, context, navController) {
        OutboxSendAction(
            isOutbox = isOutbox,
            context = context,
            navController = navController
        )
    }
}

class OutboxSendAction(
    private val isOutbox: Boolean,
    private val context: android.content.Context,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        if (isOutbox) {
            // Send pending emails in Outbox
            val workManager = WorkManager.getInstance(context)
            // The job stays queued until a connected network is available, so a tap while offline
            // is not lost.
            val syncDataConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // Asks for expedited execution, falling back to ordinary work instead of failing when
            // the app's expedited quota is used up.
            val syncDataRequest = OneTimeWorkRequestBuilder<SyncDataWorker>()
                .setInputData(workDataOf("MESSAGE_ACTION" to true))
                .setConstraints(syncDataConstraints)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            // With KEEP, a tap while an unfinished OutboxSendWork exists is ignored, so repeated
            // taps do not queue parallel sends.
            workManager.enqueueUniqueWork(
                "OutboxSendWork",
                ExistingWorkPolicy.KEEP,
                syncDataRequest
            )
        } else {
            // Navigate to compose new message
            navController.navigate("compose_message")
        }
    }
}
