/*
 * Renders one top-level folder row, keyed by folder path into three caller-owned snapshot maps
 * holding expansion, loading state and cached children. The first expand tap launches a load in
 * the given scope and caches the children. Later taps only flip the expansion flag. Selecting
 * reports the folder, then dismisses.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Composable representing a single folder item in the list
 */
internal class FolderItemContent(
    private val folder: WebDavItem,
    private val expandedFolders: SnapshotStateMap<String, Boolean>,
    private val loadingFolders: SnapshotStateMap<String, Boolean>,
    private val subfolders: SnapshotStateMap<String, List<WebDavItem>>,
    private val scope: CoroutineScope,
    private val onLoadSubfolders: suspend (WebDavItem) -> List<WebDavItem>,
    private val shouldExcludeFolder: (WebDavItem) -> Boolean,
    private val onFolderSelected: (WebDavItem) -> Unit,
    private val onDismiss: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A path missing from the map counts as collapsed and not loading.
        val isExpanded = expandedFolders[folder.path] ?: false
        val isLoading = loadingFolders[folder.path] ?: false
        
        HierarchicalFolderItem(
            folder = folder,
            level = 0,
            isExpanded = isExpanded,
            isLoading = isLoading,
            onToggleExpand = {
                // Read the current state at click time
                val currentlyExpanded = expandedFolders[folder.path] ?: false
                if (!currentlyExpanded && subfolders[folder.path] == null) {
                    // Set before launching so the row shows loading for the whole request.
                    loadingFolders[folder.path] = true
                    this.scope.launch {
                        try {
                            val loadedSubfolders = onLoadSubfolders(folder)
                            // Drops "Trash" and caller-excluded items, then sorts
                            // case-insensitively, e.g. "beta" before "Gamma".
                            subfolders[folder.path] = loadedSubfolders
                                .filter { it.filename != "Trash" && !shouldExcludeFolder(it) }
                                .sortedBy { it.filename.lowercase() }
                            // Tests the unfiltered result, so the row still expands when filtering
                            // removed every child.
                            if (loadedSubfolders.isNotEmpty()) {
                                expandedFolders[folder.path] = true
                            }
                        } finally {
                            // Runs in finally so a failed load clears the loading flag; the cache
                            // stays null, so the next tap loads again.
                            loadingFolders[folder.path] = false
                        }
                    }
                } else {
                    // Reached when collapsing or re-expanding with cached children, so no second
                    // load happens.
                    expandedFolders[folder.path] = !currentlyExpanded
                }
            },
            onSelect = {
                onFolderSelected(folder)
                onDismiss()
            }
        )
    }
}
