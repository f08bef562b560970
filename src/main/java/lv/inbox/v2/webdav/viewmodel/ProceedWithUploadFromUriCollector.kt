/*
 * Mirrors the WorkInfo of one upload started from a URI onto the shared WebDavViewModel. It uses
 * the destinationPath and uploadId given at construction, so no state lookup is needed. Each state
 * updates both the path-keyed tracking (addUpload, removeUpload, uploadWorkIds) and the id-keyed
 * upload state. All WorkInfo states and null are handled, and the per-state steps match those used
 * for ordinary uploads.
 */
package lv.inbox.v2.webdav.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.data.UploadStatus

/**
 * Observes upload work info from URI and updates upload state accordingly.
 */
internal class ProceedWithUploadFromUriCollector(
    private val viewModel: WebDavViewModel,
    private val destinationPath: String,
    private val uploadId: String,
) : FlowCollector<WorkInfo?> {
    override suspend fun emit(workInfo: WorkInfo?) {
        when (workInfo?.state) {
            WorkInfo.State.RUNNING -> {
                // Progress is taken from the "progress" key of the worker's progress data, falling
                // back to 0.0.
                val progress = workInfo.progress.getDouble("progress", 0.0)
                viewModel.addUpload(destinationPath, progress)
                viewModel.updateUploadStateProgress(uploadId, progress, UploadStatus.UPLOADING)
            }
            WorkInfo.State.SUCCEEDED -> {
                viewModel.removeUpload(destinationPath)
                // The work id is removed on success, failure and cancel alike, ending path-keyed
                // tracking for this upload.
                viewModel.uploadWorkIds.remove(destinationPath)
                viewModel.updateUploadStateStatus(uploadId, UploadStatus.COMPLETED)
                // Refresh in background - use coroutine scope
                viewModel.viewModelScope.launch {
                    // The job runs in viewModelScope and is cancelled with it. Timing is 500 ms
                    // before refresh, then 2000 ms more after refresh returns, so the COMPLETED
                    // entry lasts at least 2.5 s.
                    delay(500)
                    viewModel.refresh() // Reload to get the latest file listing
                    // Remove completed state after refresh
                    delay(2000)
                    viewModel.removeUploadState(uploadId)
                }
            }
            WorkInfo.State.FAILED -> {
                viewModel.removeUpload(destinationPath)
                viewModel.uploadWorkIds.remove(destinationPath)
                // The worker's "error" output is preferred, with the localized upload-failed
                // string as fallback.
                val error = workInfo.outputData.getString("error")
                    ?: viewModel.context.getString(R.string.webdav_upload_failed)
                viewModel.updateUploadStateError(uploadId, error)
            }
            WorkInfo.State.CANCELLED -> {
                viewModel.removeUpload(destinationPath)
                viewModel.uploadWorkIds.remove(destinationPath)
                // Cancellation removes the entry outright, while FAILED keeps it with its error.
                viewModel.removeUploadState(uploadId)
            }
            // Only the path is registered here, at 0.0 progress, and the id-keyed state is not
            // touched.
            WorkInfo.State.ENQUEUED,
            WorkInfo.State.BLOCKED,
            null,
            -> {
                // Enqueued, blocked or unknown: ensure we're tracking it
                viewModel.addUpload(destinationPath, 0.0)
            }
        }
    }
}
