/*
 * Renders a level-1 folder row and keeps its expand state in three maps keyed by folder path. The
 * first expansion with no cached children loads them in a coroutine, marks the row loading, caches
 * the filtered, sorted list, then expands it; later toggles only flip the expanded flag.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Composable for rendering a level 1 folder item.
 *
 * Handles folder expansion, subfolder loading state, and selection.
 */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.FolderItemContent(
    subfolder: WebDavItem,
    expandedFolders: SnapshotStateMap<String, Boolean>,
    loadingFolders: SnapshotStateMap<String, Boolean>,
    subfolders: SnapshotStateMap<String, List<WebDavItem>>,
    scope: CoroutineScope,
    onLoadSubfolders: suspend (WebDavItem) -> List<WebDavItem>,
    shouldExcludeFolder: (WebDavItem) -> Boolean,
    onFolderSelected: (WebDavItem) -> Unit,
    onDismiss: () -> Unit
) {
    // A path missing from the map counts as collapsed and not loading.
    val isExpanded = expandedFolders[subfolder.path] ?: false
    val isLoading = loadingFolders[subfolder.path] ?: false

    HierarchicalFolderItem(
        folder = subfolder,
        level = 1,
        isExpanded = isExpanded,
        isLoading = isLoading,
        onToggleExpand = {
            val currentlyExpanded = expandedFolders[subfolder.path] ?: false
            if (!currentlyExpanded && subfolders[subfolder.path] == null) {
                loadingFolders[subfolder.path] = true
                scope.launch {
                    try {
                        val subsubfolders = onLoadSubfolders(subfolder)
                        // Drops folders named exactly "Trash" (case-sensitive) and excluded ones,
                        // then sorts case-insensitively.
                        subfolders[subfolder.path] = subsubfolders
                            .filter { !it.filename.equals("Trash") && !shouldExcludeFolder(it) }
                            .sortedBy { it.filename.lowercase() }
                        // Reached only on success; on failure nothing is cached, so a later tap
                        // loads again.
                        expandedFolders[subfolder.path] = true
                    } finally {
                        // Cleared in finally so a failed load still ends the loading state.
                        loadingFolders[subfolder.path] = false
                    }
                }
            } else {
                expandedFolders[subfolder.path] = !currentlyExpanded
            }
        },
        onSelect = {
            onFolderSelected(subfolder)
            onDismiss()
        }
    )
}
