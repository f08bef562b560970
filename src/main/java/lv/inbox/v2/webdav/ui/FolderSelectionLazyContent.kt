/*
 * Builds a folder picker of up to three levels by emitting keyed rows into a lazy list. It emits
 * top-level folders first, then the children of each expanded folder whose children are cached,
 * then one more level, whose rows are leaves. The class is itself a function of LazyListScope, so
 * it can be passed wherever list content is expected. Expansion flags, loading flags and cached
 * children live in snapshot maps keyed by folder path, which are shared with every row, so changes
 * to them recompose the list. This code only reads those maps and hands the maps, the scope and
 * the callbacks on to the rows.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.webdav.data.WebDavItem

private class FolderSelectionLazyContent(
    private val folders: List<WebDavItem>,
    private val shouldExcludeFolder: (WebDavItem) -> Boolean,
    private val expandedFolders: SnapshotStateMap<String, Boolean>,
    private val subfolders: SnapshotStateMap<String, List<WebDavItem>>,
    private val loadingFolders: SnapshotStateMap<String, Boolean>,
    private val scope: CoroutineScope,
    private val onLoadSubfolders: suspend (WebDavItem) -> List<WebDavItem>,
    private val onFolderSelected: (WebDavItem) -> Unit,
    private val onDismiss: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Every level uses the same rule: drop entries named exactly "Trash" (case-sensitive) and
        // any entries the caller excludes, then sort by lowercased name. For example, "beta",
        // "Alpha" and "Trash" become "Alpha", "beta".
        val topLevelFolders = folders
            .filter { it.filename != "Trash" && !shouldExcludeFolder(it) }
            .sortedBy { it.filename.lowercase() }

        for (item in topLevelFolders) {
            // Row keys are folder paths, so a path that appears twice anywhere in the visible tree
            // would give duplicate keys, which lazy lists reject at runtime.
            lazyListScope.item(key = item.path) {
                FolderItemContent(
                    folder = item,
                    expandedFolders = expandedFolders,
                    loadingFolders = loadingFolders,
                    subfolders = subfolders,
                    scope = scope,
                    onLoadSubfolders = onLoadSubfolders,
                    shouldExcludeFolder = shouldExcludeFolder,
                    onFolderSelected = onFolderSelected,
                    onDismiss = onDismiss,
                )(this)
            }

            // Children appear only when the flag is exactly true and a list is already cached, so
            // an expanded folder whose children are still missing emits no child rows.
            if (expandedFolders[item.path] == true) {
                subfolders[item.path]?.let { children ->
                    children
                        .filter { it.filename != "Trash" && !shouldExcludeFolder(it) }
                        .sortedBy { it.filename.lowercase() }
                        .forEach { subfolder ->
                            lazyListScope.item(key = subfolder.path) {
                                FolderItemContent(
                                    subfolder = subfolder,
                                    expandedFolders = expandedFolders,
                                    loadingFolders = loadingFolders,
                                    subfolders = subfolders,
                                    scope = scope,
                                    onLoadSubfolders = onLoadSubfolders,
                                    shouldExcludeFolder = shouldExcludeFolder,
                                    onFolderSelected = onFolderSelected,
                                    onDismiss = onDismiss,
                                )
                            }

                            // The second level uses the same check, against the flag and cache
                            // entry for the child's own path.
                            if (expandedFolders[subfolder.path] == true) {
                                subfolders[subfolder.path]?.let { secondSubfolders ->
                                    secondSubfolders
                                        .filter { it.filename != "Trash" && !shouldExcludeFolder(it) }
                                        .sortedBy { it.filename.lowercase() }
                                        .forEach { secondSubfolder ->
                                            lazyListScope.item(key = secondSubfolder.path) {
                                                // Third-level rows get only the selection and
                                                // dismiss callbacks and no expansion state, so the
                                                // tree stops at three levels.
                                                LeafFolderItemContent(
                                                    subsubfolder = secondSubfolder,
                                                    onFolderSelected = onFolderSelected,
                                                    onDismiss = onDismiss,
                                                )
                                            }
                                        }
                                }
                            }
                        }
                }
            }
        }
    }
}
