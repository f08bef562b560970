package lv.inbox.v2.compose.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.geometry.Rect

suspend fun ScrollCaretIntoViewAction(requester: BringIntoViewRequester, rect: Rect) {
    // Every Throwable from bringIntoView is dropped, so scrolling the caret into view never fails
    // the caller.
    try {
        requester.bringIntoView(rect)
    } catch (e: Throwable) {
        // ignore
    }
}
