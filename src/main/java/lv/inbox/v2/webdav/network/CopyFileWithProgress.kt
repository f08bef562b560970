/*
 * Copies an input stream into a file on the IO dispatcher, creating missing parent directories
 * first and closing both streams when done. After each chunk of up to 64 KiB it reports the
 * fraction copied so far.
 */
package lv.inbox.v2.webdav.network

import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyWithProgress(
    input: InputStream,
    destination: File,
    totalLength: Long,
    onProgress: ((Double) -> Unit)?
) {
    withContext(Dispatchers.IO) {
        destination.parentFile?.mkdirs()
        destination.outputStream().use { output ->
            input.use { source ->
                val buffer = ByteArray(64 * 1024)
                var copied = 0L
                while (true) {
                    val read = source.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    copied += read
                    // With an unknown length (callers pass -1) or zero, no progress is reported,
                    // which also avoids dividing by zero.
                    if (totalLength > 0) {
                        // The clamp covers a stream that delivers more than totalLength: 96 KiB
                        // copied of 64 KiB reports 1.0, not 1.5.
                        onProgress?.invoke((copied.toDouble() / totalLength).coerceIn(0.0, 1.0))
                    }
                }
            }
        }
    }
}
