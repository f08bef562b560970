/*
 * Draws one entry of the WebDAV file list and turns taps into the caller's callbacks, holding no
 * state of its own. Whether the item is selected, downloaded or downloading comes in as
 * parameters. Those values choose what a tap does, which icon, subtitle and progress bar are
 * shown, and which trailing button appears. A non-null progress marks a download that is running.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import kotlinx.datetime.Instant
import lv.inbox.v2.webdav.data.Thumb
import lv.inbox.v2.webdav.data.ThumbType
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.ui.components.ThumbIcon
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

/**
 * One row of the file list. A tap opens a folder, opens a downloaded file or downloads it; in
 * selection mode a tap toggles the selection, and a long press starts it. While a download runs
 * the row shows its progress and a button that cancels it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ItemRow(
    item: WebDavItem,
    thumb: Thumb?,
    isDownloaded: Boolean,
    progress: Double?,
    selected: Boolean,
    inSelectionMode: Boolean,
    bogusLastModified: Instant,
    onFolderClick: (WebDavItem) -> Unit,
    onOpen: (WebDavItem) -> Unit,
    onDownload: (WebDavItem) -> Unit,
    onDelete: (WebDavItem) -> Unit,
    onCancelDownload: (String) -> Unit,
    onToggle: () -> Unit,
    isTrashFolder: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = {
                    when {
                        // Branches are tried in order, so selection mode wins over everything
                        // else. A file that is not downloaded but has a progress value ignores the
                        // tap, which leaves cancelling to the trailing button.
                        inSelectionMode -> onToggle()
                        item.isDirectory -> onFolderClick(item)
                        isDownloaded -> onOpen(item)
                        progress == null -> onDownload(item)
                    }
                },
                onLongClick = onToggle,
            )
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (inSelectionMode) {
            // The checkbox reports through the same onToggle as the row, so both change the
            // selection the same way.
            Checkbox(checked = selected, onCheckedChange = { onToggle() })
        }
        // Without a thumbnail, folders get the folder icon and all other items the unknown icon.
        ThumbIcon(
            thumb = thumb ?: Thumb(if (item.isDirectory) ThumbType.Folder else ThumbType.Unknown),
            isLocal = isDownloaded,
            modifier = Modifier.size(48.dp),
        )
        // The weight gives the text column the space left between icon and button, so a long name
        // is ellipsized instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.filename,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A date shared by most files of the folder says nothing, so it is left out.
            val date = item.creationDate.takeIf { item.lastModified == bogusLastModified } ?: item.lastModified
            // The size comes first, but only for files with a known contentLength. The
            // medium-style local date follows. Blank parts are dropped and the rest joined by two
            // spaces, so a folder shows only its date.
            val details = listOfNotNull(
                item.contentLength?.takeIf { !item.isDirectory }?.let { WebDavViewModel.readableFileSize(it) },
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(date.toEpochMilliseconds())),
            ).filter { it.isNotBlank() }.joinToString("  ")
            Text(
                text = details,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (progress != null) {
                // progress is drawn as a fraction of the bar, so 0.25 fills a quarter of it.
                LinearProgressIndicator(
                    progress = { progress.toFloat() },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                )
            }
        }
        // A running download always gets the cancel button, which passes the item's path. The
        // delete button appears only in the trash folder, outside selection mode and when no
        // download runs.
        if (progress != null) {
            IconButton(onClick = { onCancelDownload(item.path) }) {
                Icon(Icons.Default.Clear, contentDescription = "Cancel")
            }
        } else if (isTrashFolder && !inSelectionMode) {
            IconButton(onClick = { onDelete(item) }) {
                Icon(Icons.Default.Delete, contentDescription = "Delete")
            }
        }
    }
}
