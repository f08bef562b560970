package lv.inbox.v2.compose.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.geometry.Rect
import kotlin.coroutines.cancellation.CancellationException

suspend fun ScrollCaretIntoViewAction(requester: BringIntoViewRequester, rect: Rect) {
    // Every Throwable from bringIntoView except cancellation is dropped, so scrolling the caret into view never fails
    // the caller.
    try {
        requester.bringIntoView(rect)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // ignore
    }
}
