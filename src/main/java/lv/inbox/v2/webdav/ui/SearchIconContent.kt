/*
 * Picks the search field's icon from the browser state: a small progress spinner while a server
 * search is running, otherwise the standard search glyph.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lv.inbox.v2.webdav.viewmodel.BrowserState

internal class SearchIconContent(
    private val state: BrowserState,
) {
    @Composable
    operator fun invoke() {
        if (state.isSearchingServer) {
            // At 20dp with a 2dp stroke, the spinner is smaller than the Material3 default of 40dp
            // with a 4dp stroke.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Icon(Icons.Default.Search, contentDescription = "Search")
        }
    }
}
