/*
 * Renders one lazy-list row: the item at the given index, cast to String, shown as 12sp monospace
 * text in the theme's primary light-mode label colour.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.theme.LocalAppCustomResources

class ItemContent(
    private val items: List<*>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // SelectionContainer lets the user select and copy the text.
        SelectionContainer{
            Text(
                text = items[p2] as String,
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }

}
