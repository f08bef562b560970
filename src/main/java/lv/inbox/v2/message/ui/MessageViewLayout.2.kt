package lv.inbox.v2.message.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import lv.inbox.v2.SetGemius
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.message.data.MessageCacheKey
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Pages horizontally through the envelopes and loads the settled page's message and marks it seen.
 * Messages deleted here are hidden while the undo snackbar is shown. The screen pops back when no
 * envelope is left.
 */
@Composable
fun MessageViewLayout(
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
    onSearch: (EmailAddress) -> Unit,
) {
    val snackbarScope = rememberCoroutineScope()
    val localContext = LocalContext.current
    val bannerDismissed = rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps the last settled msguid across recreation, so the pager reopens on
    // the message the user had reached rather than on envelopeClick.
    var referencedEnvelopeClick by rememberSaveable { mutableStateOf(envelopeClick.msguid) }
    // ===== Undo-delete snackbar state =====
    val pendingUndoItems = remember { mutableStateOf<List<UndoableMessageDeletion>>(emptyList()) }
    val showUndoSnackbar = remember { mutableStateOf(false) }
    // Msguids hidden from the screen while the Undo window is open
    val localDeletedIds = remember { mutableStateOf<Set<Long>>(emptySet()) }

    // The holder is a plain field kept across recompositions, so replacing the job never causes a
    // recomposition.
    val undoSnackbarJobHolder = remember { SnackbarJobHolder() }

    // Cancel the pending snackbar job and hide the snackbar right away
    val commitAndDismissNow = {
        if (showUndoSnackbar.value) {
            // Clearing the field stops a later call from cancelling a job that has already
            // finished.
            undoSnackbarJobHolder.job?.cancel()
            undoSnackbarJobHolder.job = null
            pendingUndoItems.value = emptyList()
            showUndoSnackbar.value = false
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Dismiss the undo snackbar when the screen is stopped
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                commitAndDismissNow()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // ===== Data loading =====
    LaunchedEffect(Unit){
        folderViewModel.activeFolder.collect(SetActiveFolderCollector(envelopeViewModel))
    }
    val dbList by envelopeViewModel.liveEnvelopes.collectAsState()
    val actualEnvelope by envelopeViewModel.getEnvelopeByMsguid(
        envelopeClick.folder,
        envelopeClick.msguid,
        envelopeClick.account
    ).collectAsState(initial = envelopeClick)
    // Determine the source list for the initial click
    // True when the loaded list does not contain the clicked message
    val isClickedMessageMissing = dbList.isNotEmpty() && dbList.none { it.msguid == envelopeClick.msguid }
    val envelopeList = remember(envelopeClick.msguid, dbList, actualEnvelope, isClickedMessageMissing) {
        // actualEnvelope starts as envelopeClick. The fallback covers the query emitting null.
        val detailEnvelope = actualEnvelope ?: envelopeClick

        // Before the database emits, the pager holds only the clicked envelope. After that, it
        // always uses dbList.
        if (dbList.isEmpty()) {
            // Nothing loaded yet: show only the clicked message
            listOf(detailEnvelope)
        } else if (!isClickedMessageMissing) {
            if (dbList.find { it.msguid == envelopeClick.msguid } != null) {
                dbList
            } else {
                listOf(detailEnvelope)
            }
        } else {
            dbList
        }
    }
    // Envelopes shown in the pager, without those waiting for undo
    val dataList = remember(envelopeList, localDeletedIds.value) {
        envelopeList.filter {
            it.msguid !in localDeletedIds.value
        }
    }

    // Keyed on the list size, not its contents. For example, with [A, B, C] and the reference B,
    // the index is 1. If B is hidden, the index of envelopeClick is used instead. If neither is
    // present, -1 is coerced to 0.
    val initialIndex = remember(envelopeClick.msguid, dataList.size, referencedEnvelopeClick) {
        // Prefer the last opened message if it is still in the list
        val startMsgUid = referencedEnvelopeClick.takeIf { uid -> dataList.any { it.msguid == uid } }
            ?: envelopeClick.msguid
        dataList.indexOfFirst { it.msguid == startMsgUid }.coerceAtLeast(0)
    }
    // initialPage is read only when the state is first created. Later moves go through
    // scrollToPage below.
    val pagerState = rememberPagerState(
        pageCount = { dataList.size },
        initialPage = initialIndex
    )
    // This returns at once if no scroll is running. Otherwise it waits, so the jump never fights a
    // swipe in progress.
    LaunchedEffect(dbList.size, initialIndex, referencedEnvelopeClick) {
        // Guard: don't jump while DB hasn't emitted yet
        if (dbList.isEmpty()) return@LaunchedEffect

        // Guard: skip single-item lists
        if (dataList.size <= 1) return@LaunchedEffect

        // Wait until pager is settled
        snapshotFlow { pagerState.isScrollInProgress }.filter { !it }.first()

        val targetIndex = dataList.indexOfFirst { it.msguid == referencedEnvelopeClick }

        // The index is -1 when the referenced message is hidden or gone, and then the pager stays
        // where it is.
        if (targetIndex >= 0 && targetIndex != pagerState.currentPage) {
            pagerState.scrollToPage(targetIndex)
        }
    }


    // Readers recompose only when the page index changes, not on every scroll frame.
    val settledPage by remember { derivedStateOf { pagerState.currentPage } }
    val currentEnvelope = dataList.getOrNull(settledPage)
    // Starts with the page's envelope from dataList, so the banner and the load below have a value
    // before the query emits.
    var selectedEnvelopeLive =
        envelopeViewModel.getEnvelopeByMsguid(
            currentEnvelope?.folder ?: "",
            currentEnvelope?.msguid ?: -1L,
            currentEnvelope?.account,
        ).collectAsState(initial = currentEnvelope)


    LaunchedEffect(settledPage, currentEnvelope?.msguid) {
        // This effect restarts on every settled page change. During quick swipes, only a page that
        // stays for 50 ms gets loaded and marked seen.
        delay(50)
        val targetEnvelope = selectedEnvelopeLive.value ?: currentEnvelope
        if (targetEnvelope != null) {
            messageViewModel.getMessage(targetEnvelope.folder, targetEnvelope.msguid)
            envelopeViewModel.markSeenOnce(targetEnvelope.folder, targetEnvelope.msguid, targetEnvelope.flags)
            // This write restarts the scroll effect and the screen-view call. The target is
            // already the current page, so no scroll follows.
            referencedEnvelopeClick = targetEnvelope.msguid
        }
    }


    LaunchedEffect(referencedEnvelopeClick){
        SetGemius(localContext, "Message")
    }

    // Also keyed on the snackbar flag. If every message was deleted, the screen pops once the
    // snackbar closes.
    LaunchedEffect(dataList.size, showUndoSnackbar.value) {
        // Only navigate back when not actively undoing
        if (dataList.isEmpty() && !showUndoSnackbar.value) {
            navController.popBackStack()
        }
    }


    // ===== Layout =====
    Box (modifier = Modifier.fillMaxSize().pointerInput(showUndoSnackbar.value) {
        if (showUndoSnackbar.value) awaitPointerEventScope {
            // A touch anywhere dismisses the undo snackbar
            awaitPointerEvent()
            commitAndDismissNow()
        }
    }) {
        if (dataList.isNotEmpty()) {
            HorizontalPager(
                state = pagerState,
                key = { dataList[it].msguid },
            ) { pageIndex ->
                val envelopeForThisPage = dataList[pageIndex]
                val envelopeListState by envelopeViewModel.envelopeListState.collectAsState()
                val liveDetailForPage = envelopeListState.envelopeList
                    .firstOrNull { it.msguid == envelopeForThisPage.msguid } ?: envelopeForThisPage
                val messageState by messageViewModel.messageState.collectAsState()
                val cacheKey = MessageCacheKey(liveDetailForPage.folder, liveDetailForPage.msguid)
                val message = messageState[cacheKey]
                LaunchedEffect(liveDetailForPage.folder, liveDetailForPage.msguid) {
                    // Fetches only when the cache has no entry for this folder and msguid.
                    if (messageState[cacheKey] == null) {
                        messageViewModel.getMessage(liveDetailForPage.folder, liveDetailForPage.msguid)
                    }
                }
                Box(modifier = Modifier.fillMaxSize()) {
                    // Resets the content's remembered state if the page's msguid changes.
                    key(liveDetailForPage.msguid) {
                        MessageScaffoldContent(
                            liveDetailForPage,
                            envelopeViewModel,
                            message,
                            labelsViewModel,
                            messageViewModel,
                            folderViewModel,
                            navController,
                            themeMode,
                            language,
                            showImages,
                            onMessageReplyClick,
                            onMessageReplyAllClick,
                            // Hides the message, starts the delete and shows the undo snackbar. The
                            // message is hidden before the snackbar shows, so the empty-list check
                            // above does not pop the screen.
                            DeleteMessageAction(
                                envelopeViewModel,
                                liveDetailForPage,
                                envelopeList,
                                onDeleteMessageClick,
                                undoSnackbarJobHolder,
                                snackbarScope,
                                localDeletedIds,
                                pendingUndoItems,
                                showUndoSnackbar,
                            ),
                            onForwardButtonClick,
                            onLabelMarkAsClick,
                            { onSendToEmail(it) },
                            { onSearch(it) },
                            onSubscriptionDialogClick,
                        )
                    }
                }
            }
        }

        val bannerCurrentEnvelope = selectedEnvelopeLive.value
        bannerCurrentEnvelope?.let {
            key("banner_once") {
                BannerHandler(
                    it,
                    envelopeViewModel,
                    messageListBannerViewModel,
                    onSubscriptionDialogClick,
                    bannerDismissed.value,
                    { bannerDismissed.value = true }
                )
            }
        }

        // ── Undo-delete snackbar ────────────────────────────────────────
        if (showUndoSnackbar.value) {
            val density = LocalDensity.current

            val bottomInset = WindowInsets.navigationBars
                .asPaddingValues()
                .calculateBottomPadding()

            // The offset is 90 dp above the navigation bar inset. For example, at density 2.0 with
            // a 24 dp inset, that is 228 px. A negative y moves the popup up from the bottom edge.
            val bottomOffsetPx = with(density) { (90.dp + bottomInset).roundToPx()
            }

            Popup(
                alignment = Alignment.BottomCenter,
                offset = IntOffset(x = 0, y = -bottomOffsetPx),
                properties = PopupProperties(
                    focusable = false
                )
            ) {
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFF333333),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, end = 12.dp)
                ) {
                    EmailDeletedRow(
                        localContext,
                        undoSnackbarJobHolder,
                        pendingUndoItems,
                        showUndoSnackbar,
                        envelopeViewModel,
                        localDeletedIds,
                    )
                }

            }

        }

    }

}
