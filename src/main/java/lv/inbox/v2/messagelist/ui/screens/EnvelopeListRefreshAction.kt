/*
 * Builds a remembered refresh callback for the envelope list that decides what to reload from the
 * search, label and folder state. The lambda reads each State's value when it is invoked, so it
 * always uses the current folder and label without being rebuilt. Refreshing the outbox folder
 * also enqueues sync work. Every path then refreshes the inbox widget.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.worker.SyncDataWorker

@Composable
internal fun envelopeListRefreshAction(
    context: Context,
    viewModel: EnvelopeListViewModel,
    scope: CoroutineScope,
    activeFolderName: State<String>,
    selectedLabelId: State<Int>
): () -> Unit = remember(context, viewModel, scope, activeFolderName, selectedLabelId) {
    {
        // Refreshing the outbox also queues sending of pending mail once a network is available
        if (activeFolderName.value == "INBOX/outbox") {
            val workManager = WorkManager.getInstance(context)
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val request = OneTimeWorkRequest.Builder(SyncDataWorker::class.java)
                .setInputData(workDataOf("MESSAGE_ACTION" to true))
                .setConstraints(constraints)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            // KEEP drops this request while unique work with the same name is still pending or
            // running, so repeated refreshes do not queue duplicate runs. When expedited quota is
            // exhausted, the work runs as ordinary work.
            workManager.enqueueUniqueWork("OutboxSendWork", ExistingWorkPolicy.KEEP, request)
        }
        // An active search wins over any selected label, so a label chosen during a search is
        // ignored here.
        if (viewModel.isSearchActive()) {
            viewModel.refreshCurrentSearch("swipe_refresh_search")
        } else if (selectedLabelId.value != ALL_LABELS) {
            // 100 lists unseen mail, 101 important mail, any other id a user label
            when (selectedLabelId.value) {
                UNREAD_ID -> viewModel.getEnvelopeByQuery(activeFolderName.value, "UNSEEN")
                // For any other label the query key is built from the id; id 7, for example, gives
                // "LABEL7".
                IMPORTANT_ID -> viewModel.advancedSearch("IMPORTANT", activeFolderName.value)
                else -> viewModel.advancedSearch("LABEL" + selectedLabelId.value, activeFolderName.value)
            }
        } else {
            viewModel.onTriggerEnvelopeEvents(EnvelopeListEvents.refresh, activeFolderName.value, "swipe_refresh")
        }
        // The widget update is launched without being awaited and runs whichever branch was taken.
        scope.launch { updateInboxWidget(context) }
    }
}
