package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.messagelist.banner.PromotionState
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Fills the LazyColumn with one keyed row per envelope, then adds a loading row while more items
 * load.
 */
internal class EnvelopeListItemsLambda(
    private val envelopeList: List<EnvelopeModel>,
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
    private val envelopeListState: State<EnvelopeListState>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        // One list snapshot feeds count, keys, content types and rows, so their indices line up.
        val list = envelopeList
        // Built once per pass and shared by all rows, not created per item.
        val itemLambda = ItemsIndexedItemLambda(
            items = list,
            selectedMessageUidList = selectedMessageUidList,
            selectedFolderForSync = selectedFolderForSync,
            labelListState = labelListState,
            context = context,
            minSwipeDistancePx = minSwipeDistancePx,
            haptic = haptic,
            onReadUnreadClick = onReadUnreadClick,
            onDeleteClick = onDeleteClick,
            compactMode = compactMode,
            messageListLeadingStyle = messageListLeadingStyle,
            selected = selected,
            onMessageClick = onMessageClick,
            promotionListState = promotionListState,
        )
        lazyColumn.items(
            count = list.size,
            key = ItemsIndexedKeyLambda(
                key = EnvelopeKeyLambda,
                items = list
            ),
            contentType = ItemsIndexedContentTypeLambda(items = list),
            itemContent = { index -> itemLambda(this, index) }
        )
        // The loading row is appended last with a null key, so it is never matched to an envelope
        // key: a spinner centred in a full-width box.
        if (envelopeListState.value.isLoadingMore) {
            lazyColumn.item(key = null, contentType = null) {
                Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                }
            }
        }
    }

    companion object {
        fun isSelected(state: State<Boolean>): Boolean = state.value
    }
}
