/*
 * Reacts to DataState values from the sync-save step of a message-list action by enqueuing a
 * SyncDataWorker for the account. With shouldDeferDelete set, the worker is delayed by
 * deferServerSyncMs as unique work. Otherwise it runs at once, and a coroutine in viewModelScope
 * clears the loading flags when it succeeds. Any message in the value is only logged.
 */
package lv.inbox.v2.messagelist.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.worker.SyncDataWorker

/**
 * Handles DataState from envelopeSyncSaveData for onMessagesListActionClick.
 */
internal class SyncDataStateHandler(
    private val viewModel: EnvelopeListViewModel,
    private val accountName: String,
    private val shouldDeferDelete: Boolean,
    private val context: Context,
    private val deferServerSyncMs: Long,
) {
    operator fun invoke(value: DataState<Long>) {
        Log.d("EnvelopeListViewModel", "envelopeSyncSaveData onEach: data=${value.data}, isLoading=${value.isLoading}, msg=${value.message}")
        // The list's isLoading is copied from the value only when data is present.
        if (value.data != null) {
            viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(isLoading = value.isLoading)
            val syncRowId = value.data
            // A row id of -1 enqueues no worker and leaves the state as just set.
            if (syncRowId != -1L) {
                Log.d("EnvelopeListViewModel", "enqueuing SyncDataWorker, syncRowId=$syncRowId, account=$accountName")
                val workRequestBuilder = OneTimeWorkRequestBuilder<SyncDataWorker>()
                    .setInputData(workDataOf("ACTIVE_ACCOUNT" to accountName))
                // Only deferred requests get an initial delay.
                if (shouldDeferDelete) {
                    workRequestBuilder.setInitialDelay(deferServerSyncMs, TimeUnit.MILLISECONDS)
                }
                val syncDataRequest = workRequestBuilder.build()
                // Under the one unique name with REPLACE, a newer deferred request cancels a
                // pending one, so repeated calls within the delay restart it and end in one sync.
                if (shouldDeferDelete) {
                    WorkManager.getInstance(context).enqueueUniqueWork(
                        "deferred_delete_sync",
                        ExistingWorkPolicy.REPLACE,
                        syncDataRequest
                    )
                } else {
                    // Each immediate request is enqueued separately, so several can run.
                    WorkManager.getInstance(context).enqueue(syncDataRequest)
                }

                // Only immediate syncs are awaited; on the deferred path the loading flags stay as
                // copied from the value.
                if (!shouldDeferDelete) {
                    viewModel.viewModelScope.launch {
                        val info = viewModel.waitForWorkCompletion(context, syncDataRequest.id)
                        // A null info or any final state other than SUCCEEDED leaves the loading
                        // flags unchanged.
                        if (info?.state == WorkInfo.State.SUCCEEDED) {
                            viewModel._envelopeListState.value =
                                viewModel.envelopeListState.value.copy(isLoading = false, isLoadingMore = false)
                        }
                    }
                }
            }
        }
        // Checked apart from data, so a value with both is handled and logged. The message is not
        // published to the UI here.
        value.message?.let { msg ->
            Log.e("EnvelopeListViewModel", "onMessagesListActionClick error: $msg", Exception("Message action error"))
        }
    }
}
