/*
 * Wraps onNewLabelClick in a remembered handler that forwards each call unchanged. The handler is
 * rebuilt only when a different callback is passed in.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun rememberNewLabelClickAction(onNewLabelClick: () -> Unit): () -> Unit {
    return remember(onNewLabelClick) {
        NewLabelClickAction(
            onNewLabelClick = onNewLabelClick
        )
    }
}

private class NewLabelClickAction(
    private val onNewLabelClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onNewLabelClick.invoke()
    }
}
