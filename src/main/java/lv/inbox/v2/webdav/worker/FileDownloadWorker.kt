/*
 * Runs under WorkManager to download the file whose path arrives under KEY_FILE_PATH, publishing
 * progress as work data while the client reports it. The body runs on the IO dispatcher. Success
 * returns no output data. Failure returns an error message under KEY_ERROR, except when the input
 * path is missing, which fails with no data.
 */
package lv.inbox.v2.webdav.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.network.WebDavClient

/**
 * WorkManager worker that downloads one WebDAV file into the local file storage
 */
class FileDownloadWorker(
    private val context: Context,
    params: WorkerParameters,
    private val webDavClient: WebDavClient
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "FileDownloadWorker"

        // Input data keys
        const val KEY_FILE_PATH = "file_path"

        // Progress keys
        const val KEY_PROGRESS = "progress"

        // Output keys
        const val KEY_ERROR = "error"
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val path = inputData.getString(KEY_FILE_PATH) ?: return@withContext Result.failure()
        try {
            Log.d(TAG, "Starting download of: $path")
            var lastProgressUpdate = 0.0
            // Progress is published only after it has grown by at least 0.005 since the last
            // publish, or once it reaches 1.0. For example, after publishing 0.010, a report of
            // 0.013 is skipped and 0.016 is sent.
            webDavClient.downloadFile(path) { progress ->
                if (progress - lastProgressUpdate >= 0.005 || progress >= 1.0) {
                    lastProgressUpdate = progress
                    setProgressAsync(workDataOf(KEY_PROGRESS to progress))
                }
            }
            Log.d(TAG, "Download completed: $path")
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Download failed: ${e.message}", e)
            Result.failure(
                workDataOf(KEY_ERROR to (e.message ?: context.getString(R.string.webdav_download_failed)))
            )
        }
    }
}
