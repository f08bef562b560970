package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.Composable
import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Composable for rendering a level 2 (leaf) folder item.
 *
 * Level 2 folders are leaf nodes and cannot be expanded, so onToggleExpand is a no-op.
 */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.LeafFolderItemContent(
    subsubfolder: WebDavItem,
    onFolderSelected: (WebDavItem) -> Unit,
    onDismiss: () -> Unit
) {
    // Level 2 rows are never expanded or loading; selecting reports the folder first, then
    // dismisses.
    HierarchicalFolderItem(
        folder = subsubfolder,
        level = 2,
        isExpanded = false,
        isLoading = false,
        onToggleExpand = { }, // Level 2 does not expand
        onSelect = {
            onFolderSelected(subsubfolder)
            onDismiss()
        }
    )
}
