/*
 * Commits and dismisses the snackbar on the first pointer press, then returns and stops listening.
 */
package lv.inbox.v2.message.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

private class SnackbarPressDismisser(
    private val commitAndDismissSnackbar: () -> Unit,
) {
    suspend fun AwaitPointerEventScope.invoke() {
        while (true) {
            // The Initial pass sees events before child elements, so a press still counts even if
            // a child later consumes it; moves and releases are skipped.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            if (event.type == PointerEventType.Press) {
                commitAndDismissSnackbar()
                return
            }
        }
    }
}
