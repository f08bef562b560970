package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/**
 * [NestedScrollConnection] that shows or hides the bottom bar as the content below it scrolls:
 * a positive vertical delta reveals it, a negative one hides it. Only mutates
 * [isBottomBarVisible] while [isPrimaryBottomBarRoute] is true; it never consumes any scroll.
 */
private class BottomBarNestedScrollConnection(
    private val isPrimaryBottomBarRoute: Boolean,
    private val isBottomBarVisible: MutableState<Boolean>,
) : NestedScrollConnection {

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        if (isPrimaryBottomBarRoute) {
            // A zero y delta, such as a purely horizontal scroll, leaves visibility unchanged.
            if (available.y > 0) {
                isBottomBarVisible.value = true
            } else if (available.y < 0) {
                isBottomBarVisible.value = false
            }
        }
        // Returning zero leaves the whole delta to the content, so toggling the bar never takes
        // any scroll away.
        return Offset.Zero
    }
}
