/*
 * Lays out the message list as a column: a label row, then one banner area, then the envelope
 * list. For trash and spam, an auto-delete banner appears only while the list holds envelopes of
 * that folder. Every other folder gets a banner pager sized from the space left after the measured
 * label row and the bottom bar reserve. The label row's height lives in local state, so the pager
 * height settles after the first layout.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

@Composable
fun EnvelopeMainContent(
    themeMode: String,
    envelopeListViewModel: EnvelopeListViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
    onMessageClick: (EnvelopeModel) -> Unit,
    onSelected: (envelopeId: Long) -> Unit,
    onDeleteClick: (envelopeId: Long) -> Unit,
    onReadUnreadClick: (senderName: Long, isReadUnread: Boolean) -> Unit,
    onSwipeToRefresh: () -> Unit,
    isMessageListCompactMode: Boolean,
    messageListLeadingStyle: String,
    activeFolderName: String,
    onShowUserLabelLayout: () -> Unit,
    labelsViewModel: LabelsViewModel,
    isMailPlusUser: Boolean = false,
    isEuDomain: Boolean = false,
    onClearFolder: () -> Unit = {},
    onDisableAutoDeletion: () -> Unit = {}
) {
    // The Unit key runs the fetch once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        messageListBannerViewModel.getMessageListBannerUrl()
    }

    // Only these two exact names count as waste folders; any other name takes the pager branch.
    val isWasteFolder = activeFolderName == "INBOX/trash" || activeFolderName == "INBOX/spam"
    // True when no loaded envelope has the active folder, including an empty list, so the
    // auto-delete banner stays hidden then; collecting here recomposes on each list change.
    val isWasteFolderEmpty = envelopeListViewModel.envelopeListState.collectAsState().value
        .envelopeList.none { it.folder == activeFolderName }

    val density = LocalDensity.current
    // Starts at 0.dp, so the first pass sizes the pager as if there were no label row.
    var labelRowHeight by remember { mutableStateOf(0.dp) }
    // Height reserved for the bottom bar when sizing the banner pager
    val bottomBarHeight = 90.dp

    BoxWithConstraints(modifier = Modifier.fillMaxSize().testTag("envelope_main_content")) {
        // Example: 700dp available, a 50dp label row and the 90dp reserve give 560dp; with 120dp
        // available the result would be -20dp, clamped to 0.
        val listHeight = (maxHeight - labelRowHeight - bottomBarHeight).coerceAtLeast(0.dp)

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.onSizeChanged {
                    // onSizeChanged reports pixels, so density converts them to dp for the
                    // subtraction above; writing this state triggers a recomposition with the new
                    // height.
                    labelRowHeight = with(density) { it.height.toDp() }
                },
                contentAlignment = Alignment.TopStart
            ) {
                LabelRow(
                    themeMode,
                    envelopeListViewModel,
                    activeFolderName,
                    onShowUserLabelLayout,
                    labelsViewModel
                )
            }

            if (isWasteFolder) {
                if (!isWasteFolderEmpty) {
                    FolderAutoDeleteBanner(
                        folderFullName = activeFolderName,
                        isMailPlusUser = isMailPlusUser,
                        onDisableAutoDeletion = onDisableAutoDeletion,
                        onClearFolder = onClearFolder
                    )
                }
            } else {
                BannerListPager(
                    messageListBannerViewModel = messageListBannerViewModel,
                    isMailPlusUser = isMailPlusUser,
                    isEuDomain = isEuDomain,
                    themeMode = themeMode,
                    maxHeight = listHeight
                )
            }

            // Arguments are passed by position, so their order must match EnvelopeList's
            // parameters.
            EnvelopeList(
                isMessageListCompactMode, messageListLeadingStyle, labelsViewModel,
                messageListBannerViewModel, envelopeListViewModel, activeFolderName,
                onMessageClick, onSelected, onDeleteClick, onReadUnreadClick, onSwipeToRefresh
            )
        }
    }
}
