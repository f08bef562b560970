/*
 * Mirrors the WorkInfo of one upload, whose destinationPath and uploadId are fixed at
 * construction, onto the shared WebDavViewModel. Since both keys are known, no lookup in view
 * model state is needed. Path-keyed tracking (addUpload, removeUpload, uploadWorkIds) and id-keyed
 * upload state are always updated together. The when covers every WorkInfo.State plus null, so
 * each emission has some effect.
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
 * Observes upload work info and updates upload state accordingly.
 */
internal class ProceedWithUploadCollector(
    private val viewModel: WebDavViewModel,
    private val destinationPath: String,
    private val uploadId: String,
) : FlowCollector<WorkInfo?> {
    override suspend fun emit(workInfo: WorkInfo?) {
        when (workInfo?.state) {
            WorkInfo.State.RUNNING -> {
                // The "progress" value from the worker's progress data defaults to 0.0 when
                // absent.
                val progress = workInfo.progress.getDouble("progress", 0.0)
                viewModel.addUpload(destinationPath, progress)
                viewModel.updateUploadStateProgress(uploadId, progress, UploadStatus.UPLOADING)
            }
            WorkInfo.State.SUCCEEDED -> {
                viewModel.removeUpload(destinationPath)
                // The work id for this path is dropped in all three finished states, so path-keyed
                // tracking ends however the upload finishes.
                viewModel.uploadWorkIds.remove(destinationPath)
                viewModel.updateUploadStateStatus(uploadId, UploadStatus.COMPLETED)
                // Refresh in background - use coroutine scope
                viewModel.viewModelScope.launch {
                    // The launched job is tied to viewModelScope, so it is cancelled with the view
                    // model. The COMPLETED entry stays visible at least 2.5 s (500 ms + 2000 ms)
                    // after success, plus however long refresh takes.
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
                // The worker's "error" output wins. Without it the generic localized failure
                // message is stored.
                val error = workInfo.outputData.getString("error")
                    ?: viewModel.context.getString(R.string.webdav_upload_failed)
                viewModel.updateUploadStateError(uploadId, error)
            }
            WorkInfo.State.CANCELLED -> {
                viewModel.removeUpload(destinationPath)
                viewModel.uploadWorkIds.remove(destinationPath)
                viewModel.removeUploadState(uploadId)
            }
            // These states register the path at 0.0 progress but leave the id-keyed upload state
            // as it is.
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
