/*
 * Reports on each call whether the pager is currently being scrolled.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.pager.PagerState

private class PagerScrollingCallback(
    private val pagerState: PagerState,
) : () -> Boolean {
    override fun invoke(): Boolean = pagerState.isScrollInProgress
}
