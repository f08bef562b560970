/*
 * Renders the snackbar's undo label as Compose text, loading the string resource through the
 * stored Context on each composition and drawing it in a fixed colour.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import lv.inbox.mailapp.R

/**
 * Shows the 'Undo' button text in the snackbar.
 */
internal class UndoButtonText(private val context: Context) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Because the label comes from the Context rather than a Compose resource lookup, it
        // follows that Context's locale configuration.
        Text(
            text = context.getString(R.string.deleted_ask_undo),
            color = Color(0xFF6BB5FF),
        )
    }
}
