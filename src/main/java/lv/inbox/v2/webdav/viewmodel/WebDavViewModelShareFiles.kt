/*
 * Shares those items that have a locally stored copy through the system share chooser. Items
 * missing from storage, or whose file is absent, are skipped without notice. If none remain, a
 * toast is shown and nothing is started. Any exception is logged and passed to emitError.
 */
package lv.inbox.v2.webdav.viewmodel

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Shares the given files with external apps using Android's share sheet.
 * Only shares files that exist locally in storage.
 */
internal suspend fun WebDavViewModel.shareFiles(items: List<WebDavItem>) {
    try {
        val fileUris = mutableListOf<Uri>()

        for (item in items) {
            // Check if file exists locally
            val localFile = storage.get(item.path)
            if (localFile != null && localFile.file.exists()) {
                // The authority is the package name plus ".fileprovider"; if it does not match a
                // declared provider, getUriForFile throws and the catch block runs.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    localFile.file
                )
                fileUris.add(uri)
            }
        }

        // Reached when items is empty or none of them has a local file.
        if (fileUris.isEmpty()) {
            Toast.makeText(
                context,
                context.getString(R.string.webdav_no_local_files_to_share),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // One file uses ACTION_SEND with a single stream extra; two or more need
        // ACTION_SEND_MULTIPLE with a Uri list.
        val shareIntent = if (fileUris.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = "*/*"
                putExtra(Intent.EXTRA_STREAM, fileUris[0])
                // Lets the receiving app read the content URI, which it could not open otherwise.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(fileUris))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        val chooser = Intent.createChooser(
            shareIntent,
            context.getString(R.string.webdav_share_files)
        )
        // NEW_TASK lets startActivity run from a context that is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)

    } catch (e: Exception) {
        Log.e("WebDavViewModel", "Error sharing files", e)
        emitError(e)
    }
}
