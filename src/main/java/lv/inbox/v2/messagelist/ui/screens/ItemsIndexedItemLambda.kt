package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import lv.inbox.mailapp.R
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.messagelist.banner.PromotionState
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Builds one swipeable envelope row for an index. One instance serves every row of a single list
 * pass.
 */
class ItemsIndexedItemLambda(
    private val items: List<EnvelopeModel>,
    private val selectedMessageUidList: List<Long>,
    private val selectedFolderForSync: String,
    private val labelListState: State<LabelsListState>,
    private val context: Context,
    private val minSwipeDistancePx: Float,
    private val haptic: HapticFeedback,
    private val onReadUnreadClick: (Long, Boolean) -> Unit,
    private val onDeleteClick: (Long) -> Unit,
    private val compactMode: Boolean,
    private val messageListLeadingStyle: String,
    private val selected: (Long) -> Unit,
    private val onMessageClick: (EnvelopeModel) -> Unit,
    private val promotionListState: MutableState<PromotionState>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val envelope = items[index]
        // Keeps one State whose value follows selection changes across recompositions.
        val selectedState = rememberUpdatedState(envelope.msguid in selectedMessageUidList)
        // Recomputed only when the flags or the label list change.
        val labelsMarkedForMessage = remember(envelope.flags, labelListState.value.labelList) {
            // Label ids are read from the flags only when biFlags is at least 64. Below that, no
            // labels come from the flags.
            val labelsFromEmail = if (Envelope.biFlags(envelope.flags) >= 64) {
                labelListState.value.labelList.filter { label ->
                    Envelope.getLabelsIdList(envelope.flags)
                        .contains(label._id)
                }
            } else {
                emptyList()
            }
            // The important label always comes first, with the id that
            // ListScrollEffectCollector sends to the IMPORTANT search.
            if (Envelope.isImportant(envelope.flags)) {
                val importantLabel = UserLabel(
                    IMPORTANT_ID,
                    context.getString(R.string.important),
                    "#FFFFC700"
                )
                listOf(importantLabel) + labelsFromEmail
            } else {
                labelsFromEmail
            }
        }

        // Starts null and is handed to DismissSideEffect with the created state. Until it holds a
        // state, the confirm callback treats the offset as zero.
        val dismissStateRef = remember { mutableStateOf<DismissState?>(null) }
        val dismissCoroutineScope = rememberCoroutineScope()
        val dismissState = rememberDismissState(
            confirmStateChange = DismissStateConfirmLambda(
                dismissStateRef = dismissStateRef,
                minSwipeDistancePx = minSwipeDistancePx,
                dismissCoroutineScope = dismissCoroutineScope,
                haptic = haptic,
                onReadUnreadClick = onReadUnreadClick,
                envelope = rememberUpdatedState(envelope),
            )
        )

        // Keyed on dismissState, so a new state gets a new side effect.
        val sideEffect = remember(dismissState) {
            SetDismissStateAction(dismissStateRef, dismissState)
        }
        SideEffect(sideEffect)

        // Re-launched whenever the settled dismiss value changes, so a finished swipe can lead to
        // onDeleteClick.
        LaunchedEffect(dismissState.currentValue) {
            snapAndDelete(
                dismissState = dismissState,
                onDeleteClick = onDeleteClick,
                envelope = envelope,
            )
        }

        SwipeToDismiss(
            state = dismissState,
            modifier = scope.run {
                // Only placement is animated, over 300 ms. A null fadeOutSpec means a leaving row
                // does not fade out.
                Modifier.animateItem(
                    placementSpec = tween(
                        durationMillis = 300,
                        easing = FastOutSlowInEasing
                    ),
                    fadeOutSpec = null
                )
            },
            directions = if (selectedFolderForSync == "INBOX/outbox") {
                // In the outbox only end-to-start swipes are allowed, so read/unread toggling is
                // unavailable there.
                setOf(DismissDirection.EndToStart)
            } else {
                setOf(DismissDirection.StartToEnd, DismissDirection.EndToStart)
            },
            dismissThresholds = DismissThresholdLambda,
            background = {
                SwipeBackground(
                    dismissState = dismissState,
                    selectedFolderForSync = selectedFolderForSync,
                )
            }
        ) {
            SwipeCard(
                envelope = envelope,
                compactMode = compactMode,
                messageListLeadingStyle = messageListLeadingStyle,
                combinedLabels = labelsMarkedForMessage,
                selected = selected,
                selectedMessageUidList = selectedMessageUidList,
                onMessageClick = onMessageClick,
                promotionListState = promotionListState,
                isSelected = selectedState,
            )
        }
    }
}
