package lv.inbox.v2.settings.ui

import android.content.Context
import java.io.File
import java.util.Locale

/** Deletes everything in the app's cache directory. */
internal fun clearAppCache(context: Context) {
    context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
}

/** The bytes held in the app's cache directory. */
internal fun getCacheSize(context: Context): Long = sizeOf(context.cacheDir)

private fun sizeOf(file: File?): Long = when {
    file == null -> 0L
    file.isDirectory -> file.listFiles()?.sumOf { sizeOf(it) } ?: 0L
    else -> file.length()
}

/** A byte count as "512 B", "1.5 KB", "2.0 MB"... */
internal fun formatSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}
