/*
 * Renders an error message as a lazy-list item: text in the theme's error colour and bodyMedium
 * style, with 16dp of padding on each side.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ErrorMessageItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // This makes the LazyItemScope the receiver for the Text, although the Text only uses a
        // plain padding modifier.
        with(item) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
        } // end with(item)
    }
}
