/*
 * Builds the home screen from the view models' state flows, collected as Compose state, and from
 * remembered callbacks passed to the top bar and then to either the label layout or the envelope
 * list. Three remembered values tie deletion undo together: the queued deletions, the flag that
 * shows the snackbar overlay, and the holder for the job that closes it. showSnackbar fills these
 * values and the overlay reads them. Opening a message commits whatever is still queued before it
 * navigates.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

/**
 * The home route's screen: the top bar, then either the user-label layout or the message list of
 * the active folder (label row, banner, envelopes), with the undo snackbar of deletions on top.
 */
@Composable
fun HomeListScreenContainer(
    permissionsViewModel: PermissionViewModel,
    themeMode: String,
    navController: NavHostController,
    authenticationViewModel: AuthenticationViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    folderViewModel: FolderViewModel,
    labelsViewModel: LabelsViewModel,
    settingsViewModel: SettingsViewModel,
    userDataViewModel: UserDataViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
    modifier: Modifier = Modifier,
    onSubscriptionClick: () -> Unit,
    onMenuClick: () -> Unit,
    onProfileClick: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are kept as State objects rather than delegated values. The remembered callbacks that
    // receive them can then read the folder and label that are current when they fire, not the
    // ones from composition.
    val activeFolderName = folderViewModel.activeFolder.collectAsState()
    val selectedLabelId = labelsViewModel.selectedLabel.collectAsState()
    val envelopeListState by envelopeViewModel.envelopeListState.collectAsState()
    val isCompactMode by settingsViewModel.isMessageCompactMode.collectAsState()
    val messageListLeadingStyle by settingsViewModel.messageListLeadingStyle.collectAsState()
    // Remembered once for this screen. Its value picks the label layout or the message list below,
    // and the show and back actions get the same object.
    val showUserLabelLayout = remember(calculation = UserLabelLayoutVisibility)

    // Deletions made while the undo snackbar is up, and the job that closes it.
    val undoableDeletions = remember { mutableStateOf(emptyList<UndoableDeletion>()) }
    // True while the undo overlay at the bottom is composed.
    val snackbarActive = remember { mutableStateOf(false) }
    // Holds the job that showSnackbar starts, so that committing can cancel it.
    val snackbarJobHolder = remember { SnackbarJobHolder() }

    // Re-read when the account changes.
    val isMailPlusUser = remember(envelopeListState.activeAccount) { envelopeViewModel.isMailPlusAccount(context) }
    val isEuDomain = remember(envelopeListState.activeAccount) { envelopeViewModel.isEuDomain(context) }

    // Leaving the list (opening a message) ends the undo window: the queued deletes run now.
    val commitAndDismissSnackbar: () -> Unit = remember(envelopeViewModel) {
        {
            // The held job is cancelled and dropped first, so it cannot act on the deletions after
            // they are committed here.
            snackbarJobHolder.job?.cancel()
            snackbarJobHolder.job = null
            // With nothing queued, no commit call is made, but the overlay is still hidden. The
            // list is emptied before the commit call, so the overlay has nothing left to undo.
            if (undoableDeletions.value.isNotEmpty()) {
                undoableDeletions.value = emptyList()
                envelopeViewModel.commitPendingDeletions(context, EmptyAction)
            }
            snackbarActive.value = false
        }
    }
    // Keyed only on navController, because the commit lambda and the folder state it captures are
    // remembered objects that keep their identity across recompositions.
    val onMessageClick = remember(navController) {
        messageClick(commitAndDismissSnackbar, navController, activeFolderName)
    }
    val onSelected = remember(envelopeViewModel) { selectMessage(envelopeViewModel) }
    // showSnackbar gets a setter instead of the holder and stores the job it starts through it. It
    // shares the deletions list and the active flag with the commit lambda and the overlay.
    val onDeleteClick = remember(envelopeViewModel) {
        showSnackbar(
            envelopeViewModel,
            scope,
            { snackbarJobHolder.job = it },
            context,
            activeFolderName,
            undoableDeletions,
            snackbarActive,
        )
    }
    val onReadUnreadClick = remember(envelopeViewModel) { messageFlagChange(envelopeViewModel, activeFolderName) }
    // These four actions are not remembered, so new instances are built on every recomposition.
    val onSwipeToRefresh = envelopeListRefreshAction(context, envelopeViewModel, scope, activeFolderName, selectedLabelId)
    val onShowUserLabelLayout = showLabelLayoutAction(showUserLabelLayout)
    val onLabelLayoutBack = selectDefaultLabelAction(labelsViewModel, showUserLabelLayout)
    val onClearFolder = purgeFolderAction(folderViewModel, activeFolderName)

    Box(modifier = modifier.fillMaxSize().testTag("home_list_screen")) {
        Column {
            EnvelopeTopAppBar(
                envelopeListViewModel = envelopeViewModel,
                authenticationViewModel = authenticationViewModel,
                onOpenDrawer = onMenuClick,
                onProfileClick = onProfileClick,
                activeFolderName = activeFolderName.value,
                showUserLabelLayout = showUserLabelLayout.value,
                selectedMessageListEmpty = envelopeListState.selectedEnvelopesUidList.isEmpty(),
                userDataViewModel = userDataViewModel,
                folderViewModel = folderViewModel,
            )
            // The label layout replaces the whole message list, so EnvelopeMainContent leaves
            // composition while the label layout is shown.
            if (showUserLabelLayout.value) {
                UserLabelContent(
                    themeMode = themeMode,
                    labelsViewModel = labelsViewModel,
                    onMailPlusClick = onSubscriptionClick,
                    onBackClick = onLabelLayoutBack,
                    onSaveLabel = { labelsViewModel.saveLabel(it) },
                )
            } else {
                EnvelopeMainContent(
                    themeMode = themeMode,
                    envelopeListViewModel = envelopeViewModel,
                    messageListBannerViewModel = messageListBannerViewModel,
                    onMessageClick = onMessageClick,
                    onSelected = onSelected,
                    onDeleteClick = onDeleteClick,
                    onReadUnreadClick = onReadUnreadClick,
                    onSwipeToRefresh = onSwipeToRefresh,
                    isMessageListCompactMode = isCompactMode,
                    messageListLeadingStyle = messageListLeadingStyle,
                    activeFolderName = activeFolderName.value,
                    onShowUserLabelLayout = onShowUserLabelLayout,
                    labelsViewModel = labelsViewModel,
                    isMailPlusUser = isMailPlusUser,
                    isEuDomain = isEuDomain,
                    onClearFolder = onClearFolder,
                    // Turning auto deletion off is a Mail Plus feature.
                    onDisableAutoDeletion = onSubscriptionClick,
                )
            }
        }
        // Drawn after the Column inside the same Box, so the overlay sits above the list, lifted
        // 80dp from the bottom edge.
        if (snackbarActive.value) {
            Box(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp)) {
                // The overlay gets the same holder and states, so its actions work on the
                // deletions queued through onDeleteClick.
                EnvelopeListSnackbarContent(
                    context,
                    snackbarJobHolder,
                    undoableDeletions,
                    snackbarActive,
                    envelopeViewModel,
                ).Content()
            }
        }
    }
}
