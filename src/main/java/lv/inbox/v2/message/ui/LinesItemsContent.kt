/*
 * Adds one lazy-list item per string, with null keys, so items are identified by position.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.lazy.LazyListScope

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class LinesItemsContent(
    private val lines: List<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The item lambda captures this local list rather than the enclosing object.
        val lines = lines
        scope.items(
            lines.size,
            null,
            ItemContentType(NullItemKey, lines),
            { index -> ItemContent(lines)(this, index) },
        )
    }
}
