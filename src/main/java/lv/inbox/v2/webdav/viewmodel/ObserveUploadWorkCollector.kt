/*
 * Turns each WorkInfo emitted for one upload into updates on the shared WebDavViewModel, knowing
 * only the uploadId. Every handled state first finds the upload's entry in viewModel._state to
 * recover its destinationPath. It then updates the path-keyed tracking (addUpload, removeUpload,
 * uploadWorkIds) and the id-keyed upload state. Null work info and ENQUEUED or BLOCKED leave
 * everything unchanged.
 */
package lv.inbox.v2.webdav.viewmodel

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.data.UploadStatus

/**
 * Observes shared upload work info and updates upload state accordingly.
 */
internal class ObserveUploadWorkCollector(
    private val viewModel: WebDavViewModel,
    private val uploadId: String,
) : FlowCollector<WorkInfo?> {
    override suspend fun emit(workInfo: WorkInfo?) {
        when (workInfo?.state) {
            WorkInfo.State.RUNNING -> {
                // Progress is read from the worker's progress data under the "progress" key, and
                // reads as 0.0 when absent.
                val progress = workInfo.progress.getDouble("progress", 0.0)
                // The collector holds no path, so it comes from current state. If no entry has
                // this id, or its path is null, the path-keyed calls are skipped but the id-keyed
                // update below still runs.
                val state = viewModel._state.value.uploadStates.find { it.id == uploadId }
                val destinationPath = state?.destinationPath
                if (destinationPath != null) {
                    viewModel.addUpload(destinationPath, progress)
                }
                viewModel.updateUploadStateProgress(uploadId, progress, UploadStatus.UPLOADING)
            }
            WorkInfo.State.SUCCEEDED -> {
                val state = viewModel._state.value.uploadStates.find { it.id == uploadId }
                val destinationPath = state?.destinationPath
                if (destinationPath != null) {
                    viewModel.removeUpload(destinationPath)
                    viewModel.uploadWorkIds.remove(destinationPath)
                }
                viewModel.updateUploadStateStatus(uploadId, UploadStatus.COMPLETED)
                // The list reloads at once with no delay, and this collector never removes the
                // COMPLETED entry.
                viewModel.refresh()
            }
            WorkInfo.State.FAILED -> {
                val state = viewModel._state.value.uploadStates.find { it.id == uploadId }
                val destinationPath = state?.destinationPath
                if (destinationPath != null) {
                    viewModel.removeUpload(destinationPath)
                    viewModel.uploadWorkIds.remove(destinationPath)
                }
                // The worker's "error" output is shown when present. Otherwise the localized
                // generic upload-failed string is used.
                val error = workInfo.outputData.getString("error")
                    ?: viewModel.context.getString(R.string.webdav_upload_failed)
                viewModel.updateUploadStateError(uploadId, error)
            }
            WorkInfo.State.CANCELLED -> {
                val state = viewModel._state.value.uploadStates.find { it.id == uploadId }
                val destinationPath = state?.destinationPath
                if (destinationPath != null) {
                    viewModel.removeUpload(destinationPath)
                    viewModel.uploadWorkIds.remove(destinationPath)
                }
                // A cancelled upload leaves no entry, whereas FAILED keeps its entry carrying the
                // error text.
                viewModel.removeUploadState(uploadId)
            }
            else -> {
                // No state change for other states
            }
        }
    }
}
