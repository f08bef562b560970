/*
 * Shows a clear button only while the search text is non-empty, and tapping it sends an empty
 * string to the search callback through ClearSearchAction.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lv.inbox.v2.webdav.viewmodel.BrowserState

internal class ClearSearchButton(
    private val state: BrowserState,
    private val onSearchChange: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        if (state.searchText.isNotEmpty()) {
            // The click action is remembered with onSearchChange as its key, so a new callback
            // gets a fresh action instead of the old one.
            IconButton(
                onClick = remember(onSearchChange) { ClearSearchAction(onSearchChange) },
            ) {
                Icon(Icons.Default.Clear, contentDescription = "Clear")
            }
        }
    }
}
