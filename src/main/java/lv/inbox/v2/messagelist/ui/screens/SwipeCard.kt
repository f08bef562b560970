/*
 * Renders one message row inside a swipeable row. It looks up the envelope's promotion in the
 * loaded promotion list and passes it to EnvelopeCard, together with the labels, display settings
 * and selection state. The card gets the theme surface color, full width and 8dp horizontal
 * padding.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.messagelist.banner.PromotionState
import lv.inbox.v2.messagelist.model.EnvelopeModel

@Composable
fun RowScope.SwipeCard(
    envelope: EnvelopeModel,
    compactMode: Boolean,
    messageListLeadingStyle: String,
    combinedLabels: List<UserLabel>,
    selected: (Long) -> (Unit),
    selectedMessageUidList: List<Long>,
    onMessageClick: (EnvelopeModel) -> (Unit),
    promotionListState: MutableState<PromotionState>,
    isSelected: State<Boolean>,
) {
    // Promotion entry matching the envelope's promotion config
    val promotionName = envelope.promotion?.config
    // If the promotion list is missing or has no entry for this name, the promotion is null.
    val promotion = promotionListState.value.promotions?.app_promotion?.get(promotionName)

    // Selection mode comes from whether any uid is selected, not from this row; reading isSelected
    // here makes the row recompose when it changes.
    EnvelopeCard(
        compactMode,
        messageListLeadingStyle,
        Modifier.background(Color(LocalAppCustomResources.current.mainSurface)).fillMaxWidth().padding(horizontal = 8.dp, vertical = 0.dp),
        envelope,
        promotion,
        combinedLabels,
        selected,
        isSelected.value,
        selectedMessageUidList.isNotEmpty(),
        onMessageClick
    )
}
