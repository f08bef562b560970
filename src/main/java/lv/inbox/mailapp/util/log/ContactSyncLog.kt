/*
 * Appends a line with time, thread id, level and tag to a file in the app's external files
 * directory; w and e also log to Logcat, while d writes only to the file. Nothing is written until
 * init has stored the application context. The synchronized write orders appends from many threads
 * and guards the shared SimpleDateFormat.
 */
package lv.inbox.mailapp.util.log

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ContactSyncLog {
    private const val MAX_SIZE_BYTES = 3 * 1024 * 1024L // 3 МБ
    private const val FILE_NAME = "contact_sync.log"
    @Volatile private var appContext: Context? = null
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    fun init(context: Context) { appContext = context.applicationContext }

    fun d(tag: String, message: String) = write("D", tag, message)

    fun w(tag: String, message: String) {
        Log.w(tag, message)
        write("W", tag, message)
    }

    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable != null) Log.e(tag, message, throwable)
        else Log.e(tag, message)
        write("E", tag, if (throwable != null) "$message | ${throwable.javaClass.simpleName}: ${throwable.message}" else message)
    }

    @Synchronized
    private fun write(level: String, tag: String, message: String) {
        val ctx = appContext ?: return
        try {
            // Returns null when shared storage is unavailable, and then the line is dropped.
            val dir = ctx.getExternalFilesDir(null) ?: return
            val file = File(dir, FILE_NAME)
            // Rotate: keep a single previous file once the size limit is exceeded
            if (file.exists() && file.length() > MAX_SIZE_BYTES) {
                File(dir, "$FILE_NAME.old").delete()
                file.renameTo(File(dir, "$FILE_NAME.old"))
            }
            val timestamp = dateFormat.format(Date())
            val threadId = Thread.currentThread().id
            FileWriter(file, true).use { it.write("$timestamp t$threadId $level/$tag: $message\n") }
        } catch (e: Exception) {
            // Write failures never reach the caller; they only go to Logcat.
            Log.e("ContactSyncLog", "Failed to write log", e)
        }
    }
}
