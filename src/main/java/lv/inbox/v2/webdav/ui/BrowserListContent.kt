/*
 * Builds the browser screen's list as a callable that a LazyColumn runs on its scope. It adds a
 * fixed sequence of rows: sort controls, an optional progress row, an optional error row, the
 * search field, then either an empty-state placeholder or one row per item. All rendering reads
 * from the BrowserState and item list given at construction. The only state this code writes is
 * the shared selection set, which item rows toggle; every other user action goes to the supplied
 * callbacks.
 */
package lv.inbox.v2.webdav.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.datetime.Instant
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.viewmodel.BrowserState

/**
 * Emits the LazyColumn items for the browser screen.
 * Invoked as the content of a `LazyColumn { ... }`.
 */
internal class BrowserListContent(
    private val state: BrowserState,
    private val items: List<WebDavItem>,
    private val showSortBottomSheet: MutableState<Boolean>,
    private val context: Context,
    private val onRefresh: () -> Unit,
    private val onSearchChange: (String) -> Unit,
    private val bogusLastModified: Instant,
    private val handleOpenFolder: (WebDavItem) -> Unit,
    private val onOpenFile: (WebDavItem) -> Unit,
    private val onDownload: (WebDavItem) -> Unit,
    private val onDelete: (WebDavItem) -> Unit,
    private val onCancelDownload: (String) -> Unit,
    private val isTrashFolder: Boolean,
    private val selectedFiles: MutableState<Set<WebDavItem>>,
) : (LazyListScope) -> Unit {
    /**
     * The order of the item calls fixes the on-screen order, and each fixed row has its own string
     * key so Compose can keep it identified across recompositions.
     */
    override operator fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(key = "sort_row") {
            SortRowItem(showSortBottomSheet, state, context)(this)
        }

        // Either flag alone is enough for the row to appear: for example, isLoading false with
        // isSearchingServer true still shows the spinner.
        if (state.isLoading || state.isSearchingServer) {
            lazyColumn.item(key = "progress") {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text(
                        text = "Loading…",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        // The error row is added only while errorMessage is non-null, and it sits between the
        // progress row and the search field.
        state.errorMessage?.let { err ->
            lazyColumn.item(key = "error") { ErrorMessageItem(err)(this) }
        }

        // The field shows state.searchText, so typed text appears only after onSearchChange leads
        // to an updated state. The keyboard's search action calls onRefresh, not onSearchChange.
        lazyColumn.item(key = "search") {
            OutlinedTextField(
                value = state.searchText,
                onValueChange = onSearchChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                placeholder = { Text("Search") },
                leadingIcon = { SearchIconContent(state)() },
                trailingIcon = { ClearSearchButton(state, onSearchChange)() },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Search,
                ),
                keyboardActions = KeyboardActions(onSearch = { onRefresh() }),
                shape = RoundedCornerShape(24.dp),
                singleLine = true,
            )
        }

        // The placeholder needs both an empty list and no load in progress, so an empty list
        // during loading shows only the progress row. isSearchingServer does not suppress the
        // placeholder.
        if (items.isEmpty() && !state.isLoading) {
            lazyColumn.item(key = "empty_state") { EmptyState() }
        } else {
            // Rows are keyed by path, so paths must be unique in the list, since LazyColumn
            // rejects duplicate keys. Thumbnail, downloaded flag and progress are all looked up by
            // that same path; isDownloaded is true only for an explicit true entry. Selection mode
            // is on whenever at least one file is selected. The toggle assigns a new set with the
            // item added or removed, rather than changing the old one, so the write to the
            // MutableState is observed and the list recomposes.
            lazyColumn.items(items, key = { it.path }) { item ->
                ItemRow(
                    item = item,
                    thumb = state.thumbs[item.path],
                    isDownloaded = state.localFiles[item.path] == true,
                    progress = state.downloadProgress[item.path],
                    selected = selectedFiles.value.contains(item),
                    inSelectionMode = selectedFiles.value.isNotEmpty(),
                    bogusLastModified = bogusLastModified,
                    onFolderClick = handleOpenFolder,
                    onOpen = onOpenFile,
                    onDownload = onDownload,
                    onDelete = onDelete,
                    onCancelDownload = onCancelDownload,
                    onToggle = {
                        selectedFiles.value = if (selectedFiles.value.contains(item))
                            selectedFiles.value - item else selectedFiles.value + item
                    },
                    isTrashFolder = isTrashFolder,
                )
            }
        }
    }
}
