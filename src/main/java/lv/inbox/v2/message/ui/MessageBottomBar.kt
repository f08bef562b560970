/*
 * Renders the bottom action bar of the message screen and every sheet and dialog it can open. All
 * state lives in remembered Compose flags: the bar's four items set a flag, and the matching sheet
 * is drawn on the next recomposition, with most sheets also requiring a non-null message. Mail
 * actions go to EnvelopeListViewModel and MessageViewModel, and screen-level actions go to the
 * caller's callbacks. The reply, translate, more-menu and view-source sheets share one
 * ModalBottomSheet state. Menu rows that open another sheet clear the menu flag first and then set
 * the new one.
 */
package lv.inbox.v2.message.ui

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.android.gms.common.GoogleApiAvailability
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.translation.LanguageDetector
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.bottombar.InternalEmailSpamDialog
import lv.inbox.v2.messagelist.ui.screens.bottombar.MarkAsBottomNavigationSheet
import lv.inbox.v2.messagelist.ui.screens.bottombar.MoveToBottomNavigationSheet
import lv.inbox.v2.util.FirebaseConfig
import kotlinx.coroutines.launch

@Composable
fun MessageBottomBar(
    message: Message?,
    envelope: EnvelopeModel,
    labelsListState: LabelsListState,
    themeMode: String,
    folderViewModel: FolderViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    messageViewModel: MessageViewModel,
    navController: NavController,
    onForwardClick: (Message) -> Unit,
    onReplyClick: (Message) -> Unit,
    onReplyAllClick: (Message) -> Unit,
    onDeleteClick: () -> Unit,
    onLabelMarkAsClick: (EnvelopeModel, UserLabel) -> Unit,
    onTranslateClick: (String) -> Unit,
    onSubscriptionDialogClick: () -> Unit,
    showRemoteImagesMenuItem: Boolean = false,
    onShowRemoteImagesClick: () -> Unit = {},
) {
    val context = LocalContext.current
    // Used by the spam-report path, where the move and the back navigation run in a coroutine tied
    // to this composable.
    val coroutineScope = rememberCoroutineScope()
    // This one sheet state is shared by every ModalBottomSheet here. Because of
    // skipPartiallyExpanded, each of them opens fully expanded, never at half height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Computed once per context and kept across recompositions. It gates the translate row, which
    // is hidden unless Google Play services reports SUCCESS.
    val hasGms = remember(context) { GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS }
    var isReplyBottomSheetVisible by remember { mutableStateOf(false) }
    var isMarkAsSheetVisible by remember { mutableStateOf(false) }
    var isMoveToSheetVisible by remember { mutableStateOf(false) }
    var isTranslateSheetVisible by remember { mutableStateOf(false) }
    // Kept as raw MutableState holders, not only as delegated vars. The action objects below get
    // the same holder that controls this sheet and the view-source sheet.
    val moreMenuState = remember { mutableStateOf(false) }
    var isMoreMenuVisible by moreMenuState
    val viewSourceSheetState = remember { mutableStateOf(false) }
    var isViewSourceSheetVisible by viewSourceSheetState
    // Starts false, so translate shows as disabled with a badge until the holder is set to true.
    val translateEnabledState = remember { mutableStateOf(false) }
    var showTranslateBehindRemoteConfig by translateEnabledState
    var showInternalEmailSpamDialog by remember { mutableStateOf(false) }
    val isSystemInDarkTheme = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    // Only the internal-email spam dialog uses this. "dark" and "light" force a value, and any
    // other themeMode follows the system night-mode bit.
    val isDarkTheme = when (themeMode) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme
    }
    // Keyed on Unit, so the remote-config lookup runs once each time this composable enters
    // composition, not on each recomposition. It gets translateEnabledState, the same holder read
    // as showTranslateBehindRemoteConfig.
    LaunchedEffect(Unit) {
        FirebaseConfig.get("showTranslate", {}, TranslateFlagLoader(translateEnabledState))
    }

    // Both conditions must hold. While message is null, tapping reply sets the flag but nothing is
    // shown.
    if (message != null && isReplyBottomSheetVisible) {
        // Each option clears the visibility flag before calling the outer callback, so the sheet
        // is gone whatever the callback does next.
        ModalBottomSheet(
            onDismissRequest = {
                isReplyBottomSheetVisible = false
            },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),
        ) {
            // Sheet content
            ReplyBottomSheet(
                onReplyClick = {
                    isReplyBottomSheetVisible = false
                    onReplyClick(message)
                },
                onReplyAllClick = {
                    isReplyBottomSheetVisible = false
                    onReplyAllClick(message)
                },
                onForwardClick = {
                    isReplyBottomSheetVisible = false
                    onForwardClick(message)
                },
                (message.bcc.size + message.cc.size + message.to.size) > 1
            )
        }
    }
    // The folder check is an exact string match, so only the folder named "INBOX/spam" counts as
    // spam here.
    if (message != null && isMarkAsSheetVisible) {
        val isSpamFolder = envelope.folder == "INBOX/spam"
        MarkAsBottomNavigationSheet(
            themeMode = themeMode,
            onMarkAsClick = { actionId ->
                // 4 toggles the important flag, 5 reports spam, anything else toggles read state
                when (actionId) {
                    4 -> {
                        // Passing the negated current value flips the flag. For example, if the
                        // envelope flags show important, selected is true and false is sent.
                        val selected = Envelope.isImportant(envelope.flags)
                        envelopeViewModel.onMessageFlagChange(listOf(message.msguid.toLong()), 4, !selected, message.folder)
                    }
                    5 -> {
                        // The internal-email dialog takes the place of the report only when all
                        // three conditions hold: the account is not Mail Plus, it is not an EU
                        // domain, and the envelope is internal.
                        val isMailPlusUser = envelopeViewModel.isMailPlusAccount(context)
                        val isEuDomain = envelopeViewModel.isEuDomain(context)
                        if (!isMailPlusUser && !isEuDomain && envelope.internalEmail) {
                            showInternalEmailSpamDialog = true
                        } else {
                            // The first callback moves the envelope into "INBOX/spam" inside the
                            // view model and pops back to the previous screen. The second callback
                            // is empty, so that outcome leaves the user on this message.
                            messageViewModel.reportSpam(message.folder, message.msguid,
                                {
                                    coroutineScope.launch {
                                        envelopeViewModel.moveMessagesInViewModelScope(listOf(envelope.msguid), context, envelope.folder, "INBOX/spam")
                                        navController.popBackStack()
                                    }
                                },
                                {},
                            )
                        }
                    }
                    else -> {
                        // The value sent with code 2 equals the current unseen state. If the
                        // message is unseen, it is first removed from the view model's marked-seen
                        // set, then true is sent. If it is seen, false is sent with no removal.
                        val selected = Envelope.isUnseen(envelope.flags)
                        if (selected) {
                            envelopeViewModel.removeFromMarkedSeen(message.msguid)
                        }
                        envelopeViewModel.onMessageFlagChange(listOf(message.msguid.toLong()), 2, selected, message.folder)
                    }
                }
                isMarkAsSheetVisible = false
            },
            labelsListState = labelsListState.labelList,
            onLabelMarkAsClick = {
                // handle user clicked label here
                onLabelMarkAsClick(envelope, it)
                isMarkAsSheetVisible = false
            },
            onDismiss = {
                isMarkAsSheetVisible = false
            },
            isSpamFolder
        )
    }

    // Not gated on message, because it is shown only from the spam branch, which already required
    // a message.
    if (showInternalEmailSpamDialog) {
        // Either choice closes the dialog. Only the update button goes on to the subscription
        // callback.
        InternalEmailSpamDialog(
            isDarkTheme = isDarkTheme,
            onDismiss = { showInternalEmailSpamDialog = false },
            onUpdateClick = {
                showInternalEmailSpamDialog = false
                onSubscriptionDialogClick()
            },
        )
    }

    if (message != null && isMoveToSheetVisible) {
        // The current folder is filtered out of the list, so the message cannot be moved to the
        // folder it is already in.
        MoveToBottomNavigationSheet(
            themeMode = themeMode,
            onDismiss = {
                isMoveToSheetVisible = false
            },
            folderList = folderViewModel.folderListState.value.folderList.filter { folder -> folder.fullname != message.folder },
            onFolderCLick = { newFolder ->
                // handle move here
                envelopeViewModel.moveMessagesInViewModelScope(listOf(envelope.msguid), context, envelope.folder, newFolder.fullname)
                isMoveToSheetVisible = false
                navController.popBackStack()
            },
        )
    }

    if (message != null && isTranslateSheetVisible) {
        // Runs whenever this block recomposes while the sheet is open, and the detected value is
        // passed as the sheet's current language.
        val detectedLocale = LanguageDetector.detectLanguage(message.messageText)
        ModalBottomSheet(
            onDismissRequest = {
                isTranslateSheetVisible = false
            },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),

        ) {
            // The chosen language goes straight to onTranslateClick. Only onDismiss clears the
            // visibility flag.
            TranslationBottomSheet(
                currentLanguage = detectedLocale,
                onLanguageSelected = onTranslateClick,
                onDismiss = {
                    isTranslateSheetVisible = false
                }
            )
        }
    }

    if (isMoreMenuVisible) {
        ModalBottomSheet(
            onDismissRequest = {
                isMoreMenuVisible = false
            },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),
        ) {
            // Row order here is the order shown in the menu: move, the two spam-only actions,
            // translate, print, view source, then remote images.
            Column(
                modifier = Modifier
                    .padding(bottom = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    Modifier
                        .testTag("message_more_move")
                        .clickable {
                            // The menu is closed before the move sheet is set visible. That sheet
                            // draws only when message is non-null, so with a null message this row
                            // just closes the menu.
                            isMoreMenuVisible = false
                            isMoveToSheetVisible = true
                        }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.move),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                    )
                }

                // Block sender and not-spam appear only for a non-internal envelope whose folder
                // is exactly "INBOX/spam".
                if (!envelope.internalEmail && envelope.folder == "INBOX/spam") {
                    // Receives moreMenuState and navController, so it has access to this menu's
                    // own flag and to navigation.
                    Row(
                        Modifier
                            .clickable(onClick = BlockSenderAction(messageViewModel, envelope, moreMenuState, navController))
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(id = R.string.block_sender),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 16.sp,
                        )
                    }
                    // Gets the same four inputs as the block-sender action, in the same order.
                    Row(
                        Modifier
                            .clickable(onClick = NotSpamAction(messageViewModel, envelope, moreMenuState, navController))
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(id = R.string.not_spam),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 16.sp,
                        )
                    }
                }

                // hide translate feature for internal mailbox
                if (!envelope.internalEmail && hasGms) {
                    // The row always shows when its gate passes. Whether it responds depends on
                    // the remote flag, since clickable is disabled while the flag is false.
                    Row(
                        Modifier
                            .testTag("message_more_translate")
                            .clickable(enabled = showTranslateBehindRemoteConfig) {
                                isMoreMenuVisible = false
                                isTranslateSheetVisible = true
                            }
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.translate),
                            color = if (showTranslateBehindRemoteConfig) {
                                // Full label colour is used while the feature is enabled. When it
                                // is disabled, the same colour is used at half alpha, so the row
                                // looks inactive.
                                Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                            } else {
                                Color(LocalAppCustomResources.current.lightModeLabelPrimary).copy(alpha = 0.5f)
                            },
                            fontSize = 16.sp,
                        )

                        if (!showTranslateBehindRemoteConfig) {
                            // The badge appears only in the disabled state, next to the dimmed
                            // label, with 8.dp spacing from the row's arrangement.
                            Box(
                                modifier = Modifier
                                    .background(Color(0xFFFF9800), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Text(
                                    text = stringResource(id = R.string.soon),
                                    color = Color.White,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }
                // Unlike the other rows, print needs a real message, because it is passed to
                // PrintAction as it.
                message?.let {
                    Row(
                        Modifier
                            .testTag("message_more_print")
                            .clickable(onClick = PrintAction(envelopeViewModel, context, envelope, it, moreMenuState))
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(id = R.string.print),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 16.sp,
                        )
                    }
                }

                Row(
                    Modifier
                        .testTag("message_more_view_source")
                        // The fetch starts before the sheet opens, so the spinner from isLoadingEml
                        // shows while the source loads. Unlike print, this row is shown even when
                        // message is null, and then does nothing.
                        .clickable(onClick = ViewSourceAction(message, messageViewModel, moreMenuState, viewSourceSheetState))
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Label only. Clicking, and the handling of a null message, are handled by
                    // ViewSourceAction above.
                    Text(
                        text = stringResource(id = R.string.view_source),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                    )
                }
                // Off by default. The caller opts in through the parameter and supplies the
                // handler.
                if (showRemoteImagesMenuItem) {
                    Row(
                        Modifier
                            .testTag("message_more_show_remote_images")
                            .clickable {
                                // The menu is closed before the callback is called, so whatever
                                // the callback shows is not drawn behind this sheet.
                                isMoreMenuVisible = false
                                onShowRemoteImagesClick()
                            }
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(id = R.string.show_images),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 16.sp,
                        )
                    }
                }
            }
        }
    }
    if (isViewSourceSheetVisible) {
        // Both flows are collected only while the sheet is visible, so nothing from the view model
        // is observed while the sheet is closed.
        val emlText by messageViewModel.messageEmlState.collectAsState()
        val isLoadingEml by messageViewModel.isLoadingEml.collectAsState()
        // Dismissing both hides the sheet and clears the stored EML. The next open therefore
        // cannot show the previous message's source before new data arrives.
        ModalBottomSheet(
            onDismissRequest = {
                isViewSourceSheetVisible = false
                messageViewModel.clearMessageEml()
            },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),
        ) {
            // Height is capped at 90% of what the sheet allows, so long sources scroll inside the
            // LazyColumn rather than growing the sheet.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.9f) // Set the desired height
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // While loading, a fixed 200.dp box holds the spinner, so the sheet keeps a
                // visible height before any text exists.
                if (isLoadingEml) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                } else {
                    // The source is split once per new emlText value, not on every recomposition.
                    // A null value gives an empty list, which shows an empty list, not an error.
                    // For example, "A\nB" becomes two rows.
                    val lines = remember(emlText) { emlText?.lines() ?: emptyList() }
                    // Only lines on screen are composed, which keeps large raw sources workable.
                    LazyColumn {
                        items(lines) { line ->
                            Text(text = line)
                        }
                    }
                }
            }
        }
    }

    // Fixed at 90.dp high, with the same fill colour as the sheets.
    NavigationBar(Modifier.height(90.dp).background(Color(LocalAppCustomResources.current.lightModeFillSecondary)), containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)) {
        // The system navigation bar height is applied as bottom padding on each item, so the icons
        // sit above gesture or button navigation.
        val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // Only sets the flag. The reply sheet itself appears only once message is non-null.
        NavigationBarItem(
            selected = false,
            onClick = {
                isReplyBottomSheetVisible = true
            },
            icon = {
                Icon(painterResource(id = R.drawable.ic_reply), contentDescription = null)
            },
            modifier = Modifier
                .padding(top = 10.dp, bottom = bottomInset)
                .testTag("message_reply")
        )
        // Only sets the flag. The mark-as sheet also needs a non-null message to appear.
        NavigationBarItem(
            selected = false,
            onClick = {
                isMarkAsSheetVisible = true
            },
            icon = {
                Icon(painterResource(id = R.drawable.ic_mark_as), contentDescription = null)
            },
            modifier = Modifier
                .padding(top = 10.dp, bottom = bottomInset)
                .testTag("message_mark_as")
        )
        // Calls the caller's delete handler directly, with no sheet or confirmation in this
        // composable.
        NavigationBarItem(
            selected = false,
            onClick = {
                onDeleteClick()
            },
            icon = { Icon(painterResource(id = R.drawable.ic_delete), contentDescription = null) },
            modifier = Modifier
                .padding(top = 10.dp, bottom = bottomInset)
                .testTag("message_delete")
        )
        // The more menu, unlike the reply and mark-as sheets, opens even when message is null.
        // Rows that need the message then hide themselves or do nothing.
        NavigationBarItem(
            selected = false,
            onClick = {
                isMoreMenuVisible = true
            },
            icon = { Icon(painterResource(id = R.drawable.ic_more), contentDescription = null) },
            modifier = Modifier
                .padding(top = 10.dp, bottom = bottomInset)
                .testTag("message_more")
        )
    }
}
