/*
 * Shows one centred, muted line of text saying the folder has no entries. It stands in as the
 * list's only content.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The list's only row when the folder holds nothing.
 */
@Composable
internal fun EmptyState() {
    // Full width with the padding keeps the message centred across the list, with room above and
    // below.
    Text(
        text = "This folder is empty",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 32.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
