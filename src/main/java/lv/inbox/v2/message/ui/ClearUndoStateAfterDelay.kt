/*
 * Waits five seconds, then empties the undoable deletions and marks the snackbar inactive, so the
 * undo window closes.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Clears the undo state after the snackbar timeout.
 */
internal class ClearUndoStateAfterDelay(
    private val undoableDeletions: MutableState<List<UndoableMessageDeletion>>,
    private val snackbarActive: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        delay(5000L)
        undoableDeletions.value = emptyList()
        // Resetting this flag lets the next deletion start a new timer instead of reusing the old
        // one.
        snackbarActive.value = false
    }
}
