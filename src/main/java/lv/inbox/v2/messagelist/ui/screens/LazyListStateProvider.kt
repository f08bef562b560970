/*
 * Supplies a fresh, unscrolled LazyListState on every invocation, as a factory.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.lazy.LazyListState

object LazyListStateProvider : () -> LazyListState {

    override fun invoke(): LazyListState = LazyListState()
}
