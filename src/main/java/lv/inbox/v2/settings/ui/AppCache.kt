package lv.inbox.v2.settings.ui

import android.content.Context
import java.io.File
import lv.inbox.v2.account.formatSize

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
internal fun formatSize(bytes: Long): String = bytes.formatSize()
