package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * RequestFocusEffect marks the recipient input as focused, resets the double focus counter and requests focus.
 */
class RequestFocusEffect(
    private val focusRequester: FocusRequester,
    private val isFocus: MutableState<Boolean>,
    private val doubleFocus: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; every run marks the input focused and zeroes the double focus
     * counter before requesting focus.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        isFocus.value = true
        doubleFocus.value = 0
        focusRequester.requestFocus()
    }
}
