/*
 * Shows one opened message by placing MessageViewLayout inside a Box that carries a test tag. The
 * function keeps no state and makes no decisions: every view model, setting and callback it
 * receives goes straight through to MessageViewLayout. All reading, replying, labelling, deleting
 * and navigation happen in the layout and in the callers' lambdas.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavController
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * The caller owns the view models and the NavController, and this function neither creates nor
 * stores them; envelopeClick is the envelope whose message the layout shows.
 */
@Composable
fun MessageViewScreen(
    envelopeClick: EnvelopeModel,
    labelsViewModel: LabelsViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
    onSubscriptionDialogClick: () -> Unit,
    language: String,
    showImages: Boolean,
    envelopeViewModel: EnvelopeListViewModel,
    messageViewModel: MessageViewModel,
    folderViewModel: FolderViewModel,
    navController: NavController,
    onDeleteMessageClick: (EnvelopeModel) -> Unit,
    onMessageReplyClick: (Message) -> Unit,
    onMessageReplyAllClick: (Message) -> Unit,
    themeMode: String,
    onForwardButtonClick: (Message) -> Unit,
    onLabelMarkAsClick: (EnvelopeModel, UserLabel) -> Unit,
    onSendToEmail: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit
) {
    // The tag "message_view_screen" lets Compose UI tests find this screen in the semantics tree,
    // so renaming it breaks any lookup by that string.
    Box(
        modifier = Modifier.testTag("message_view_screen")
    ) {
        // The onSendToEmail and onSearch lambdas pass the EmailAddress on unchanged, so the layout
        // behaves as if it got the caller's functions directly.
        MessageViewLayout(
            envelopeClick = envelopeClick,
            labelsViewModel = labelsViewModel,
            messageListBannerViewModel = messageListBannerViewModel,
            onSubscriptionDialogClick = onSubscriptionDialogClick,
            language = language,
            showImages = showImages,
            envelopeViewModel = envelopeViewModel,
            messageViewModel = messageViewModel,
            folderViewModel = folderViewModel,
            navController = navController,
            onDeleteMessageClick = onDeleteMessageClick,
            onMessageReplyClick = onMessageReplyClick,
            onMessageReplyAllClick = onMessageReplyAllClick,
            themeMode = themeMode,
            onForwardButtonClick = onForwardButtonClick,
            onLabelMarkAsClick = onLabelMarkAsClick,
            onSendToEmail = { onSendToEmail(it) },
            onSearch = { onSearch(it) }
        )
    }
}
