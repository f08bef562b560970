/*
 * Turns each WorkManager state update for one item's download into view model changes: progress
 * entries, removal of the tracked work id, marking the file local, and error emission. onFinished
 * runs once for each terminal state received.
 */
package lv.inbox.v2.webdav.viewmodel

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Forward [WorkInfo] updates to the ViewModel-level download
 * progress map and call [onFinished] on terminal states.
 */
internal class DownloadStateCollector(
    private val model: WebDavViewModel,
    private val item: WebDavItem,
    private val onFinished: (Boolean) -> Unit,
) : FlowCollector<WorkInfo?> {

    override suspend fun emit(info: WorkInfo?) {
        // A null info falls to the else branch, so an item with no known work yet still shows as
        // downloading at 0.0.
        when (info?.state) {
            WorkInfo.State.RUNNING -> {
                // Progress defaults to 0.0 until the worker publishes a value.
                val progress = info.progress.getDouble("progress", 0.0)
                model.addDownload(item.path, progress)
            }
            WorkInfo.State.SUCCEEDED -> {
                model.removeDownload(item.path)
                model.downloadWorkIds.remove(item.path)
                // Refresh file existence after download completes
                model._state.value = model._state.value.copy(
                    localFiles = model._state.value.localFiles + (item.path to true),
                )
                // Called after the state update, so the file already shows as local.
                onFinished(true)
            }
            WorkInfo.State.FAILED -> {
                model.removeDownload(item.path)
                model.downloadWorkIds.remove(item.path)
                // A worker-supplied error message wins; otherwise the localized generic failure
                // text is used.
                val errorMsg = info.outputData.getString("error")
                    ?: model.context.getString(R.string.webdav_download_failed)
                model.emitError(Exception(errorMsg))
                onFinished(false)
            }
            WorkInfo.State.CANCELLED -> {
                model.removeDownload(item.path)
                model.downloadWorkIds.remove(item.path)
                // Clears tracking as failure does but emits no error.
                onFinished(false)
            }
            else -> {
                // ENQUEUED, BLOCKED or no info yet
                model.addDownload(item.path, 0.0)
            }
        }
    }
}
