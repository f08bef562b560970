/*
 * Lays out the row shown after a message is deleted, with a white localized notice on the left and
 * an undo text button on the right. The button's click handler is an UndoDeleteAction carrying the
 * deletion, snackbar and view-model state passed in.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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

/**
 * The state holders are not read here; they go straight to UndoDeleteAction, which is built again
 * on every recomposition as the click handler.
 */
@Composable
internal fun EmailDeletedRow(
    context: Context,
    snackbarJobHolder: SnackbarJobHolder,
    undoableDeletions: MutableState<List<UndoableMessageDeletion>>,
    snackbarActive: MutableState<Boolean>,
    envelopeViewModel: EnvelopeListViewModel,
    temporarilyDeletedMsgUids: MutableState<Set<Long>>,
) {
    Row(
        modifier = Modifier.padding(start = 16.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the notice all the width the button leaves, which pushes the button to
        // the row's end.
        Text(
            text = context.getString(R.string.email_deleted),
            modifier = Modifier.weight(1f),
            color = Color.White,
        )
        // UndoButtonText(context) yields a content lambda, which is called with this button's
        // RowScope as its receiver.
        TextButton(
            onClick = UndoDeleteAction(
                snackbarJobHolder = snackbarJobHolder,
                undoableDeletions = undoableDeletions,
                snackbarActive = snackbarActive,
                envelopeViewModel = envelopeViewModel,
                temporarilyDeletedMsgUids = temporarilyDeletedMsgUids,
            ),
            content = { UndoButtonText(context)(this) },
        )
    }
}
