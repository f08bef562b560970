/*
 * Composable function object that shows the deleted-ask-undo text inside a RowScope; it does not
 * use the scope argument.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import lv.inbox.mailapp.R

@Suppress("ktlint:standard:function-naming")
internal class UndoDeletedTextContent(
    private val context: Context,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The string is read from the Context on each composition and is not remembered.
        val message = context.getString(R.string.deleted_ask_undo)
        Text(
            message,
            color = Color(0xFF6BB5FF),
        )
    }
}
