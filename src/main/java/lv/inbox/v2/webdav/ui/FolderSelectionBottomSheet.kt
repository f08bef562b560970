package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.data.Thumb
import lv.inbox.v2.webdav.data.ThumbType
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.ui.components.ThumbIcon

/**
 * Bottom sheet for selecting a destination folder with hierarchical navigation.
 * Supports multi-level folder browsing with expand/collapse.
 * 
 * @param sheetState State of the bottom sheet
 * @param folders List of available folders at the current level
 * @param onDismiss Called when the sheet is dismissed
 * @param onFolderSelected Called when a folder is selected as destination
 * @param onLoadSubfolders Called to load subfolders for a given folder
 * @param excludedItems Items whose folders, and everything below them, are excluded from the folder list
 * @param modifier Optional modifier for the sheet
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FolderSelectionBottomSheet(
    sheetState: SheetState,
    folders: List<WebDavItem>,
    onDismiss: () -> Unit,
    onFolderSelected: (WebDavItem) -> Unit,
    onLoadSubfolders: suspend (WebDavItem) -> List<WebDavItem>,
    excludedItems: Set<WebDavItem> = emptySet(),
    modifier: Modifier = Modifier,
) {
    // Track which folders are expanded (by their path)
    val expandedFolders = remember { mutableStateMapOf<String, Boolean>() }
    // Track loaded subfolders for each expanded folder (by their path)
    val subfolders = remember { mutableStateMapOf<String, List<WebDavItem>>() }
    // Track loading state for each folder
    val loadingFolders = remember { mutableStateMapOf<String, Boolean>() }
    // Loads started from row taps run in this scope, which is cancelled when the sheet leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    
    // Track if we're still waiting for initial folders from server
    // This helps distinguish between "loading" and "empty after loading"
    var isInitialLoading by remember { mutableStateOf(true) }
    
    // Build set of paths to exclude
    // A folder is excluded if its path is in this set, or if it starts with any of these paths
    val excludedPaths = remember(excludedItems) {
        // Only directories count, and each path gets a trailing slash so that a prefix match stops
        // at a folder boundary. Excluding "/docs" gives "/docs/", which hides "/docs/a/" but not
        // "/docs2/". Excluded files hide nothing.
        excludedItems
            .filter { it.isDirectory }
            .map { item ->
                if (item.path.endsWith("/")) item.path else "${item.path}/"
            }
            .toSet()
    }
    
    // Function to check if a folder should be excluded
    val shouldExcludeFolder: (WebDavItem) -> Boolean = { folder ->
        val folderPath = if (folder.path.endsWith("/")) folder.path else "${folder.path}/"
        // Exclude if this folder is in excludedPaths OR if it's a child of an excluded path
        excludedPaths.any { excludedPath ->
            folderPath == excludedPath || folderPath.startsWith(excludedPath)
        }
    }

    // Auto-expand root item if there's only one root item (excluding Trash)
    var hasAutoExpandedSingleRoot by remember { mutableStateOf(false) }
    // Keyed on folders, so a new list restarts this effect and cancels any auto-expand load still
    // running.
    LaunchedEffect(folders) {
        // Update loading state when folders are loaded
        if (folders.isNotEmpty()) {
            // This flag is only cleared once a non-empty list arrives. An empty list before that
            // keeps the spinner showing. The "no folders" text appears only if the list later
            // becomes empty again.
            isInitialLoading = false
        }

        // Only auto-expand if we haven't already
        if (!hasAutoExpandedSingleRoot) {
            // Filter out Trash and excluded folders for counting
            val visibleFolders = folders.filter { item ->
                item.filename != "Trash" && !shouldExcludeFolder(item)
            }
            
            // If there's exactly one root item, auto-expand it
            if (visibleFolders.size == 1) {
                // Only the single visible root is auto-expanded. Trash and excluded roots don't
                // count toward the "one root" check.
                val rootItem = visibleFolders.first()
                // Set before the suspend call, so a restarted effect never auto-expands a second
                // time, even if the first load was cancelled or failed.
                hasAutoExpandedSingleRoot = true
                loadingFolders[rootItem.path] = true
                try {
                    val children = onLoadSubfolders(rootItem)
                    // Filter out Trash and excluded folders from children
                    subfolders[rootItem.path] = children.filter { item ->
                        item.filename != "Trash" && !shouldExcludeFolder(item)
                    }.sortedBy { it.filename }
                    // This checks the unfiltered children. If every child was Trash or excluded,
                    // the root is still expanded, with an empty stored list.
                    if (children.isNotEmpty()) {
                        expandedFolders[rootItem.path] = true
                    }
                } finally {
                    // Runs on failure and cancellation too, so the row never stays stuck in its
                    // loading state. A load exception still leaves the effect.
                    loadingFolders[rootItem.path] = false
                }
            }
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(horizontal = 16.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.select_folder),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            when {
                // Show loading state only when initially loading and we don't have folders yet
                isInitialLoading && folders.isEmpty() -> {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator()
                        Spacer(Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.webdav_loading_folders),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // Show empty state only when loading is complete and there are truly no folders
                !isInitialLoading && folders.isEmpty() -> {
                    Text(
                        text = stringResource(R.string.webdav_no_folders_available),
                        modifier = Modifier.padding(vertical = 32.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Show the list of folders
                else -> {
                    // The weight lets the list take the height left under the header and scroll
                    // inside the sheet.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Adds the visible folders of one level, followed by the children of expanded ones
                        fun addFolders(items: List<WebDavItem>, level: Int) {
                            // The tree is flattened into one lazy item per visible folder, each
                            // followed by its children when expanded. The top level is filtered
                            // here because only subfolder lists are filtered when they are stored.
                            items.filter { item ->
                                item.filename != "Trash" && !shouldExcludeFolder(item)
                            }.forEach { folder ->
                                item {
                                    HierarchicalFolderItem(
                                        folder = folder,
                                        level = level,
                                        isExpanded = expandedFolders[folder.path] == true,
                                        isLoading = loadingFolders[folder.path] == true,
                                        onToggleExpand = {
                                            val path = folder.path
                                            if (expandedFolders[path] == true) {
                                                // Collapsing keeps the cached children, so expanding
                                                // again reuses them without another server call.
                                                expandedFolders[path] = false
                                            } else if (subfolders.containsKey(path)) {
                                                expandedFolders[path] = true
                                            } else {
                                                // A load starts only when nothing is cached for this
                                                // path. The scope is tied to the sheet, so leaving
                                                // composition cancels pending loads.
                                                coroutineScope.launch {
                                                    loadingFolders[path] = true
                                                    try {
                                                        val children = onLoadSubfolders(folder)
                                                        // Children are stored already filtered and sorted by
                                                        // name, so later expansions can show them directly.
                                                        subfolders[path] = children.filter { item ->
                                                            item.filename != "Trash" && !shouldExcludeFolder(item)
                                                        }.sortedBy { it.filename }
                                                        // Expanded is set only after the children are
                                                        // stored. A failed load leaves the folder collapsed,
                                                        // with nothing cached, so the next tap retries.
                                                        expandedFolders[path] = true
                                                    } finally {
                                                        loadingFolders[path] = false
                                                    }
                                                }
                                            }
                                        },
                                        onSelect = {
                                            onFolderSelected(folder)
                                            onDismiss()
                                        },
                                    )
                                }
                                // Reading the state maps here means any expand or load change
                                // rebuilds the flattened list.
                                if (expandedFolders[folder.path] == true) {
                                    // An expanded folder with no cached entry adds no rows.
                                    subfolders[folder.path]?.let { children ->
                                        addFolders(children, level + 1)
                                    }
                                }
                            }
                        }
                        // Level 0 is the top of the tree. Deeper levels increase the indent and
                        // stop expansion at level 2.
                        addFolders(folders, 0)
                    }
                }
            }
        }
    }
}

@Composable
internal fun HierarchicalFolderItem(
    folder: WebDavItem,
    level: Int,
    isExpanded: Boolean,
    isLoading: Boolean,
    onToggleExpand: () -> Unit,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = (level * 24).dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Folder name with thumbnail - clickable to expand/collapse
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable(enabled = level < 2, onClick = { onToggleExpand() }) // Only levels 0 and 1 can be expanded
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ThumbIcon(
                    thumb = Thumb(ThumbType.Folder, null),
                    modifier = Modifier.size(40.dp),
                )
                Text(
                    text = folder.filename,
                    fontWeight = if (level == 0) FontWeight.SemiBold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // Show loading indicator or move button
            if (isLoading) {
                // While children load, the spinner replaces the move button, so a folder can't be
                // picked mid-load.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .padding(end = 16.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                // Move button
                Text(
                    text = stringResource(R.string.move),
                    modifier = Modifier
                        .clickable(onClick = { onSelect() })
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }

        // Add divider after each root item (level 0)
        if (level == 0) {
            // Only top-level rows get a divider, which visually separates each root's subtree.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}
