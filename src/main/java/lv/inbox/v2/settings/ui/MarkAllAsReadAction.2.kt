package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun rememberMarkAllAsReadAction(onMarkAllAsRead: (String) -> Unit): (String) -> Unit {
    return remember(onMarkAllAsRead) {
        MarkAllAsReadAction(
            onMarkAllAsRead = onMarkAllAsRead
        )
    }
}

private class MarkAllAsReadAction(
    private val onMarkAllAsRead: (String) -> Unit
) : (String) -> Unit {
    /**
     * The folder id is passed through unchanged. No check for an empty or unknown id happens here.
     */
    override fun invoke(folderId: String) {
        onMarkAllAsRead.invoke(folderId)
    }
}
