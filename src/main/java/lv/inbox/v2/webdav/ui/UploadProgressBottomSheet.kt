/*
 * Lists uploads in a modal bottom sheet and passes every user action to the caller, keeping no
 * state itself. The header offers a Clear action once any upload has completed. Each row, drawn by
 * UploadRow, takes its status text, colour, progress bar and buttons from the upload's status
 * alone. With no uploads, a placeholder message is shown above an empty list.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.data.FileUploadState
import lv.inbox.v2.webdav.data.UploadStatus

/**
 * The uploads of the active account with their progress: a running or waiting upload can be
 * cancelled, a failed one retried or removed, a finished one removed; finished uploads can be
 * cleared together.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UploadProgressBottomSheet(
    sheetState: SheetState,
    uploads: List<FileUploadState>,
    onDismiss: () -> Unit,
    onCancel: (FileUploadState) -> Unit,
    onRetry: (FileUploadState) -> Unit,
    onRemove: (FileUploadState) -> Unit,
    onClearFinished: () -> Unit,
) {
    // Dismissing only calls onDismiss; the sheet stays on screen for as long as the caller keeps
    // composing it.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 32.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.webdav_uploading_files),
                    style = MaterialTheme.typography.titleMedium,
                )
                // Clear appears only when at least one upload is COMPLETED. Failed uploads don't
                // count, so a list holding only failures offers no Clear.
                if (uploads.any { it.status == UploadStatus.COMPLETED }) {
                    TextButton(onClick = onClearFinished) { Text(stringResource(R.string.clear)) }
                }
            }
            // The LazyColumn below is still composed, just with no rows.
            if (uploads.isEmpty()) {
                Text(
                    text = stringResource(R.string.webdav_no_uploads_in_progress),
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying rows by upload id keeps each row tied to its own upload when entries are
                // added, removed or reordered.
                items(uploads, key = { it.id }) { upload ->
                    UploadRow(upload, onCancel, onRetry, onRemove)
                }
            }
        }
    }
}

/**
 * One upload: name and status text on the left, with trailing buttons chosen by status on the
 * right.
 */
@Composable
private fun UploadRow(
    upload: FileUploadState,
    onCancel: (FileUploadState) -> Unit,
    onRetry: (FileUploadState) -> Unit,
    onRemove: (FileUploadState) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = upload.fileName, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val status = when (upload.status) {
                UploadStatus.PENDING -> stringResource(R.string.webdav_waiting)
                // progress is a fraction: 0.427 becomes 42.7, and toInt truncates that to "42%".
                UploadStatus.UPLOADING -> "${(upload.progress * 100).toInt()}%"
                UploadStatus.COMPLETED -> stringResource(R.string.webdav_completed)
                // The FILE_ALREADY_EXISTS code is replaced by a localised message. Any other
                // message is shown as it is, and a null one falls back to the generic failure
                // text.
                UploadStatus.FAILED -> if (upload.errorMessage == "FILE_ALREADY_EXISTS") {
                    stringResource(R.string.webdav_file_already_exists)
                } else {
                    upload.errorMessage ?: stringResource(R.string.webdav_upload_failed)
                }
            }
            Text(
                text = status,
                style = MaterialTheme.typography.bodySmall,
                color = if (upload.status == UploadStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only a running upload gets a bar; pending, finished and failed rows show text alone.
            if (upload.status == UploadStatus.UPLOADING) {
                LinearProgressIndicator(progress = { upload.progress.toFloat() }, modifier = Modifier.fillMaxWidth())
            }
        }
        // Each status has its own trailing buttons. A new UploadStatus value therefore needs a
        // branch in the status-text when above, which must be exhaustive because it yields a
        // value, and a branch here.
        when (upload.status) {
            UploadStatus.PENDING, UploadStatus.UPLOADING -> IconButton(onClick = { onCancel(upload) }) {
                Icon(Icons.Default.Clear, contentDescription = stringResource(R.string.cancel))
            }
            UploadStatus.FAILED -> {
                IconButton(onClick = { onRetry(upload) }) {
                    Icon(Icons.Default.Refresh, contentDescription = null)
                }
                IconButton(onClick = { onRemove(upload) }) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                }
            }
            UploadStatus.COMPLETED -> IconButton(onClick = { onRemove(upload) }) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
        }
    }
}
