package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel
import kotlin.math.abs

/**
 * Swipe confirm callback for one row. It reads the offset through dismissStateRef because the
 * DismissState it guards is created after this object.
 */
internal class DismissStateConfirmLambda(
    private val dismissStateRef: MutableState<DismissState?>,
    private val minSwipeDistancePx: Float,
    private val dismissCoroutineScope: CoroutineScope,
    private val haptic: HapticFeedback,
    private val onReadUnreadClick: (Long, Boolean) -> Unit,
    private val envelope: State<EnvelopeModel>,
) : Function1<DismissValue, Boolean> {

    override fun invoke(newValue: DismissValue): Boolean {
        // A missing state or a NaN offset counts as zero distance.
        val absOffsetPx = when (val raw = dismissStateRef.value?.offset?.value) {
            null -> 0f
            else -> if (raw.isNaN()) 0f else abs(raw)
        }
        val passedMinimumSwipe = absOffsetPx >= minSwipeDistancePx

        return when (newValue) {
            DismissValue.DismissedToEnd -> {
                // Short swipes are reset in a coroutine and rejected.
                if (!passedMinimumSwipe) {
                    dismissCoroutineScope.launch { resetDismissStateOne(dismissStateRef) }
                    false
                } else {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    // Swiping to the end never stays dismissed. It toggles read state with the
                    // current unseen flag, then returns false so the row snaps back.
                    onReadUnreadClick(
                        envelope.value.msguid,
                        Envelope.isUnseen(envelope.value.flags)
                    )
                    false
                }
            }
            DismissValue.DismissedToStart -> {
                if (!passedMinimumSwipe) {
                    dismissCoroutineScope.launch { resetDismissStateTwo(dismissStateRef) }
                    false
                } else {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    // Accepting lets currentValue change, which the row's LaunchedEffect picks up.
                    true
                }
            }
            else -> true
        }
    }
}
