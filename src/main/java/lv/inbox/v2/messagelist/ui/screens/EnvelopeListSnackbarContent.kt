/*
 * Draws the deletion snackbar with an undo button, backed by state shared with the screen: a
 * holder for a job, the list of undoable deletions and the snackbar-visible flag. Undo first
 * cancels and clears the held job. It then empties the deletion list, hides the snackbar and asks
 * the view model to restore the most recent deletion.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

internal class EnvelopeListSnackbarContent(
    private val context: Context,
    private val snackbarJobHolder: SnackbarJobHolder,
    private val undoableDeletions: MutableState<List<UndoableDeletion>>,
    private val snackbarActive: MutableState<Boolean>,
    private val envelopeListViewModel: EnvelopeListViewModel
) {
    @Composable
    fun Content() {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp),
            shape = RoundedCornerShape(4.dp),
            color = Color(0xFF333333)
        ) {
            Row(
                modifier = Modifier.padding(start = 16.dp, end = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the message take the row's remaining width, which pushes the
                // undo button to the end.
                Text(text = context.getString(R.string.email_deleted), modifier = Modifier.weight(1f), color = Color.White)
                // Only the last list entry is restored. With two queued deletions, undo brings
                // back the second and discards the first from the list without restoring it.
                TextButton(onClick = {
                    snackbarJobHolder.job?.cancel(); snackbarJobHolder.job = null
                    val last = undoableDeletions.value.lastOrNull()
                    undoableDeletions.value = emptyList(); snackbarActive.value = false
                    if (last != null) envelopeListViewModel.undoPendingDelete(last.envelope, last.originalIndex)
                }) { Text(text = context.getString(R.string.deleted_ask_undo), color = Color(0xFF6BB5FF)) }
            }
        }
    }
}
