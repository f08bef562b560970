/*
 * Uploads one file to a WebDAV server as a foreground WorkManager job. doWork reads the
 * destination, then either copies a content URI into the cache directory or uses a given file
 * path. It hands that file to WebDavClient.uploadFile and relays throttled progress to both the
 * notification and WorkManager progress data. The notification channel is created before
 * setForeground, and createForegroundInfo rebuilds the notification under one fixed id for each
 * update. The result reports either KEY_SUCCESS or KEY_ERROR as output data.
 */
package lv.inbox.v2.webdav.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.network.WebDavClient
import java.io.File
import java.io.FileOutputStream

/**
 * WorkManager worker for uploading files to WebDAV server
 */
class FileUploadWorker(
    private val context: Context,
    params: WorkerParameters,
    private val webDavClient: WebDavClient
) : CoroutineWorker(context, params) {
    
    /**
     * Used only to register the upload channel in createNotificationChannel.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    
    companion object {
        private const val TAG = "FileUploadWorker"
        private const val CHANNEL_ID = "file_upload_channel"
        /**
         * A single fixed id makes each progress update replace the same notification rather than
         * stack new ones.
         */
        private const val NOTIFICATION_ID = 1001
        
        // Input data keys
        const val KEY_FILE_PATH = "file_path"
        const val KEY_DESTINATION_PATH = "destination_path"
        const val KEY_MIME_TYPE = "mime_type"
        /**
         * Read with a default of true and passed straight through to uploadFile.
         */
        const val KEY_CHECK_EXISTS = "check_exists"
        /**
         * When this key is present it takes precedence, and KEY_FILE_PATH is not read at all.
         */
        const val KEY_URI = "uri"
        /**
         * Names the copy made in the cache directory; two jobs given the same name write to the
         * same cache file.
         */
        const val KEY_FILE_NAME = "file_name"
        
        // Progress keys
        const val KEY_PROGRESS = "progress"
        
        // Output keys
        const val KEY_SUCCESS = "success"
        /**
         * Holds either a localized message or, when an exception is caught, the exception's own
         * message.
         */
        const val KEY_ERROR = "error"
    }
    
    /**
     * Runs on the IO dispatcher because both the stream copy and the upload block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Declared outside the try so the catch block can delete a URI copy after any exception.
        var copiedFile: File? = null
        try {
            // Get input data
            val destinationPath = inputData.getString(KEY_DESTINATION_PATH) 
                ?: return@withContext Result.failure()
            // A missing destination has already returned failure with no error data; a missing
            // MIME type falls back to a generic binary type.
            val mimeType = inputData.getString(KEY_MIME_TYPE) ?: "application/octet-stream"
            
            Log.d(TAG, "Starting upload to: $destinationPath")
            
            // Prepare file for upload
            var fileToUpload: File
            var isTemporaryFile = false
            
            val uriString = inputData.getString(KEY_URI)
            if (uriString != null) {
                // Copy content from URI to a temporary file
                val uri = Uri.parse(uriString)
                // Without a name the copy becomes upload_ followed by the current epoch
                // milliseconds.
                val fileName = inputData.getString(KEY_FILE_NAME) ?: "upload_${System.currentTimeMillis()}"
                
                // Create temporary file
                fileToUpload = File(context.cacheDir, fileName)
                // Recorded before copying starts, so an exception partway through still removes
                // the partial file in the catch block.
                copiedFile = fileToUpload
                
                Log.d(TAG, "Copying file from URI: $uri to temp: ${fileToUpload.absolutePath}")
                
                // Copy content to temporary file
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    FileOutputStream(fileToUpload).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                } ?: return@withContext Result.failure(
                    workDataOf(KEY_ERROR to context.getString(R.string.webdav_could_not_read_file_from_uri))
                )
                
                isTemporaryFile = true
            } else {
                // Use existing file path
                val filePath = inputData.getString(KEY_FILE_PATH) 
                    ?: return@withContext Result.failure()
                
                fileToUpload = File(filePath)
                
                // A caller-supplied path whose text contains the cache directory path is treated
                // as temporary and deleted after a successful upload. It is not deleted on an
                // exception, because copiedFile stays null on this branch.
                isTemporaryFile = fileToUpload.path.contains(context.cacheDir.path)
                
                // Validate file exists
                if (!fileToUpload.exists()) {
                    Log.e(TAG, "File not found: $filePath")
                    // The error message embeds the missing path.
                    return@withContext Result.failure(
                        workDataOf(KEY_ERROR to context.getString(R.string.webdav_file_not_found, filePath))
                    )
                }
            }
            
            // Get checkExists parameter (default true)
            val checkExists = inputData.getBoolean(KEY_CHECK_EXISTS, true)
            
            Log.d(TAG, "File prepared: ${fileToUpload.name}, size: ${fileToUpload.length()} bytes, checkExists: $checkExists")
            
            // Create notification channel
            createNotificationChannel()
            
            // Run in foreground with initial progress
            setForeground(createForegroundInfo(fileToUpload.name, 0))
            
            // Progress is a fraction from 0 to 1. After reporting 0.100, a value of 0.103 is
            // skipped and 0.106 is reported, because the gap must reach 0.005. A value of 1.0 is
            // always reported.
            var lastProgressUpdate = 0.0
            
            // Upload file
            fileToUpload.let { file ->
                Log.d(TAG, "Starting upload of ${file.name} (${file.length()} bytes)")
                webDavClient.uploadFile(
                    destinationPath = destinationPath,
                    file = file,
                    mimeType = mimeType,
                    onProgress = { progress ->
                        // Update progress if changed significantly (avoid too many updates)
                        if (progress - lastProgressUpdate >= 0.005 || progress >= 1.0) {
                            lastProgressUpdate = progress
                            // Truncates toward zero, so 0.996 shows as 99 percent.
                            val progressPercent = (progress * 100).toInt()
                            Log.d(TAG, "Upload progress: $progressPercent%")
                            // The async variants return immediately without waiting for the
                            // notification or progress update to apply.
                            setForegroundAsync(createForegroundInfo(file.name, progressPercent))
                            setProgressAsync(workDataOf(KEY_PROGRESS to progress))
                        }
                    },
                    checkExists = checkExists
                )
            }
            
            Log.d(TAG, "Upload completed successfully: ${fileToUpload.name}")
            
            // Clean up temporary file
            if (isTemporaryFile) {
                // Deletion happens here on success. A file copied from a URI is also deleted when
                // an exception is thrown earlier.
                fileToUpload.delete()
                // Deletion happens after the success log, so an upload exception leaves a
                // cache-path file from the else branch in place.
                Log.d(TAG, "Temp file deleted: ${fileToUpload.absolutePath}")
            }
            
            Result.success(workDataOf(KEY_SUCCESS to true))
            
        } catch (e: Exception) {
            Log.e(TAG, "Upload failed: ${e.message}", e)
            // Removes only a URI copy.
            copiedFile?.delete()
            // Falls back to a localized generic message when the exception has no message.
            Result.failure(
                workDataOf(KEY_ERROR to (e.message ?: context.getString(R.string.webdav_upload_failed)))
            )
        }
    }
    
    private fun createNotificationChannel() {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.webdav_upload_notification_channel),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = context.getString(R.string.webdav_upload_notification_channel_description)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }
    
    private fun createForegroundInfo(fileName: String, progress: Int): ForegroundInfo {
        // The small icon uses an app drawable named ic_upload when getIdentifier finds one
        // (non-zero id), and otherwise the platform upload icon.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.webdav_upload_notification_title))
            .setContentText("$fileName - $progress%")
            .setSmallIcon(context.resources.getIdentifier("ic_upload", "drawable", context.packageName).takeIf { it != 0 } ?: android.R.drawable.ic_menu_upload)
            .setProgress(100, progress, false)
            .setOngoing(true)
            .build()
        
        // From API 29 the foreground info declares the data sync service type; earlier versions
        // use the two-argument constructor.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }
}
