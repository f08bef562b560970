/*
 * Builds the compact deletion snackbar as a remembered object whose invoke draws a full-width
 * rounded surface holding a message and an undo button. The class keeps the shared MutableState
 * objects and job holder themselves, not their values. So the undo action it builds later sees
 * whatever the caller has written to them since. Undo handling is handed to UndoBulkDeleteAction,
 * which receives the same four collaborators.
 */
package lv.inbox.v2.navigation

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion

/**
 * Compact snackbar displayed after bulk deletion in the drawer
 */
@Composable
fun rememberAppDrawerDeletedSnackbar(
    context: Context,
    bulkDeleteSnackbarJobHolder: BulkDeleteSnackbarJobHolder,
    envelopeViewModel: EnvelopeListViewModel,
    undoableBulkDeletions: MutableState<List<UndoableDeletion>>,
    bulkDeleteSnackbarActive: MutableState<Boolean>
): AppDrawerDeletedSnackbar {
    // A new instance is created only when one of these keys changes. Passing the same state
    // objects on recomposition reuses the existing one.
    return remember(context, bulkDeleteSnackbarJobHolder, envelopeViewModel, undoableBulkDeletions, bulkDeleteSnackbarActive) {
        AppDrawerDeletedSnackbar(
            context = context,
            bulkDeleteSnackbarJobHolder = bulkDeleteSnackbarJobHolder,
            envelopeViewModel = envelopeViewModel,
            undoableBulkDeletions = undoableBulkDeletions,
            bulkDeleteSnackbarActive = bulkDeleteSnackbarActive
        )
    }
}

class AppDrawerDeletedSnackbar(
    private val context: Context,
    private val bulkDeleteSnackbarJobHolder: BulkDeleteSnackbarJobHolder,
    private val envelopeViewModel: EnvelopeListViewModel,
    private val undoableBulkDeletions: MutableState<List<UndoableDeletion>>,
    private val bulkDeleteSnackbarActive: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        shape = RoundedCornerShape(4.dp),
        color = Color(0xFF333333)
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 4.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = context.getString(R.string.email_deleted),
                modifier = Modifier.weight(1f),
                color = androidx.compose.ui.graphics.Color.White
            )
            TextButton(
                onClick = remember(bulkDeleteSnackbarJobHolder, envelopeViewModel, undoableBulkDeletions, bulkDeleteSnackbarActive) {
                    UndoBulkDeleteAction(
                        bulkDeleteSnackbarJobHolder = bulkDeleteSnackbarJobHolder,
                        envelopeViewModel = envelopeViewModel,
                        undoableBulkDeletions = undoableBulkDeletions,
                        bulkDeleteSnackbarActive = bulkDeleteSnackbarActive
                    )
                }
            ) {
                // UndoDeletedTextContent returns something that is called with the button's
                // RowScope, which is how the label is placed inside the TextButton.
                UndoDeletedTextContent(context)(this)
            }
        }
    }
    }
}
