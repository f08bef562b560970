/*
 * Returns a remembered callback that only sets the shared flag to show the user-label layout,
 * keeping the same lambda across recompositions.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun showLabelLayoutAction(showUserLabelLayout: MutableState<Boolean>): () -> Unit {
    return remember(showUserLabelLayout) { { showUserLabelLayout.value = true } }
}
