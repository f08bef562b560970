/*
 * Shows a mail message detail screen: a horizontal pager over the current folder's envelopes,
 * where each page loads its message body on demand and renders it in a pooled WebView.
 * MessageViewLayout owns the pager, the undo-delete snackbar state and the banner, and builds one
 * MessageScaffoldContent per page. MessageScaffoldContent lays out the header, bottom bar,
 * attachments, spam warning and body in landscape or portrait, and hosts the attachment and
 * link-proxy sheets. Body HTML goes through stripScripts, sanitizeEmailHtml and
 * extractEmailBodyContent, is wrapped in a document with fitting CSS, and is loaded once; later
 * content for the same WebView is injected by JavaScript, after which NORMALIZE_WIDTHS_JS runs
 * again. File helpers at the end open downloaded attachments through a FileProvider URI and a MIME
 * type derived from the file name.
 */
package lv.inbox.v2.message.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.util.Base64
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.MimeTypeMap
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.gemius.sdk.Config
import java.io.File
import java.util.Locale
import kotlin.math.abs
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.AppConfig
import lv.inbox.v2.SetGemius
import lv.inbox.v2.banner.FullScreenBannerDialog
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.message.data.MessageCacheKey
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.proxy.ProxyWebView

private const val WIDTH_PX_THRESHOLD = 480

/** float: left; in a style value */
internal val FLOAT_LEFT_REGEX = Regex("float\\s*:\\s*left\\s*;?", RegexOption.IGNORE_CASE)

/** width: 0; or width: 0px; or width: 0.0; */
internal val ZERO_WIDTH_REGEX = Regex("width\\s*:\\s*0(?:\\.0+)?(?:px)?\\s*;?", RegexOption.IGNORE_CASE)

/** min-width: Npx; in a style value */
internal val MIN_WIDTH_PX_REGEX = Regex("min-width\\s*:\\s*\\d+(?:\\.\\d+)?px\\s*;?", RegexOption.IGNORE_CASE)

/** Fixed width: Npx (e.g. width:600px), not preceded by a letter or hyphen */
internal val WIDTH_PX_REGEX = Regex("(?<![a-z-])width\\s*:\\s*(\\d+)(?:\\.\\d+)?px", RegexOption.IGNORE_CASE)

/** max-width: Npx */
internal val MAX_WIDTH_PX_REGEX = Regex("max-width\\s*:\\s*(\\d+)(?:\\.\\d+)?px", RegexOption.IGNORE_CASE)

/**
 * JS that normalizes width and layout so content fits the viewport.
 * - Clears px min-width values.
 * - Resets float and sets width to 100% for div/table with width <= 1, a float other than none and wide content.
 * - Clamps width: Npx -> 100%, max-width: Npx -> 100% where N > viewport width.
 * - For width="NNN" attribute (not img) wider than the viewport: replace with style width: 100%.
 * - For small screens, also turns narrow overflowing inline-block divs into full-width blocks and
 *   stretches the tables, links and action cells inside td.view-button cells.
 * - For images with explicit width/height of at least 50, switches to auto sizing capped at 100%;
 *   small square-ish ones get a fixed 75px width.
 */
internal val NORMALIZE_WIDTHS_JS = "(function() {\n  var vp = document.documentElement.clientWidth || window.innerWidth || 360;\n  var nodes = document.querySelectorAll('body *');\n  for (var i = 0; i < nodes.length; i++) {\n    var el = nodes[i];\n    var s = el.style;\n    var cs = window.getComputedStyle ? window.getComputedStyle(el) : null;\n    var floatValue = cs ? cs.float : '';\n    if (s && s.minWidth && /px$/.test(s.minWidth)) {\n      s.minWidth = '0';\n    }\n    if ((el.tagName === 'DIV' || el.tagName === 'TABLE') && s && s.width) {\n      var zeroWidth = parseFloat(s.width);\n      if (!isNaN(zeroWidth) && zeroWidth <= 1 && floatValue && floatValue !== 'none' && el.scrollWidth > vp / 2) {\n        s.setProperty('float', 'none', 'important');\n        s.setProperty('width', '100%', 'important');\n        s.setProperty('max-width', '100%', 'important');\n      }\n    }\n    if (s && s.width && /px$/.test(s.width)) {\n      var wpx = parseFloat(s.width);\n      if (wpx > vp) { s.setProperty('width', '100%', 'important'); }\n    }\n    if (s && s.maxWidth && /px$/.test(s.maxWidth)) {\n      var mwpx = parseFloat(s.maxWidth);\n      if (mwpx > vp) { s.setProperty('max-width', '100%', 'important'); }\n    }\n    if (el.tagName !== 'IMG') {\n      var wattr = el.getAttribute && el.getAttribute('width');\n      if (wattr && /^\\d+$/.test(wattr)) {\n        var w = parseInt(wattr, 10);\n        if (w > vp) {\n          el.removeAttribute('width');\n          s.setProperty('width', '100%', 'important');\n        }\n      }\n    }\n  }\n  if (vp < 560) {\n    var inlineBlocks = document.querySelectorAll('div');\n    for (var k = 0; k < inlineBlocks.length; k++) {\n      var block = inlineBlocks[k];\n      var blockStyle = block.style;\n      var blockComputed = window.getComputedStyle ? window.getComputedStyle(block) : null;\n      if (!blockStyle || !blockComputed) continue;\n      if (blockComputed.display !== 'inline-block') continue;\n      var blockWidth = block.clientWidth || 0;\n      if (blockWidth <= 0 || blockWidth > vp * 0.6) continue;\n      if (block.scrollWidth <= blockWidth + 8) continue;\n      blockStyle.setProperty('display', 'block', 'important');\n      blockStyle.setProperty('float', 'none', 'important');\n      blockStyle.setProperty('width', '100%', 'important');\n      blockStyle.setProperty('max-width', '100%', 'important');\n    }\n    var buttonCells = document.querySelectorAll('td.view-button');\n    for (var m = 0; m < buttonCells.length; m++) {\n      var cell = buttonCells[m];\n      cell.setAttribute('align', 'center');\n      cell.style.setProperty('text-align', 'center', 'important');\n      var buttonTables = cell.querySelectorAll('table');\n      for (var n = 0; n < buttonTables.length; n++) {\n        var table = buttonTables[n];\n        var tableStyle = table.style;\n        if (!tableStyle || !tableStyle.width || !/px$/.test(tableStyle.width)) continue;\n        tableStyle.setProperty('width', '100%', 'important');\n        tableStyle.setProperty('max-width', '100%', 'important');\n      }\n      var buttonLinks = cell.querySelectorAll('a');\n      for (var p = 0; p < buttonLinks.length; p++) {\n        var link = buttonLinks[p];\n        var linkStyle = link.style;\n        if (!linkStyle || !linkStyle.width || !/px$/.test(linkStyle.width)) continue;\n        linkStyle.setProperty('display', 'block', 'important');\n        linkStyle.setProperty('width', '100%', 'important');\n        linkStyle.setProperty('max-width', '100%', 'important');\n        linkStyle.setProperty('box-sizing', 'border-box', 'important');\n      }\n      var actionCells = cell.querySelectorAll('td[role=\"presentation\"]');\n      for (var q = 0; q < actionCells.length; q++) {\n        var actionCell = actionCells[q];\n        if (!actionCell.querySelector || !actionCell.querySelector('a')) continue;\n        var actionStyle = actionCell.style;\n        if (!actionStyle) continue;\n        actionStyle.setProperty('width', '100%', 'important');\n        actionStyle.setProperty('max-width', '100%', 'important');\n        actionStyle.setProperty('box-sizing', 'border-box', 'important');\n        var actionComputed = window.getComputedStyle ? window.getComputedStyle(actionCell) : null;\n        if (!actionComputed) continue;\n        var borderLeft = parseFloat(actionComputed.borderLeftWidth || '0');\n        var borderRight = parseFloat(actionComputed.borderRightWidth || '0');\n        var borderTop = parseFloat(actionComputed.borderTopWidth || '0');\n        var borderBottom = parseFloat(actionComputed.borderBottomWidth || '0');\n        if (borderLeft + borderRight + borderTop + borderBottom === 0) {\n          actionStyle.setProperty('border', '1px solid transparent', 'important');\n        }\n      }\n    }\n  }\n  var imgs = document.querySelectorAll('img');\n  for (var j = 0; j < imgs.length; j++) {\n    var img = imgs[j];\n    var aw = img.getAttribute('width');\n    var ah = img.getAttribute('height');\n    var awN = aw && /^\\d+$/.test(aw) ? parseInt(aw, 10) : 0;\n    var ahN = ah && /^\\d+$/.test(ah) ? parseInt(ah, 10) : 0;\n    if (awN >= 50 && ahN >= 50) {\n      img.removeAttribute('width');\n      img.removeAttribute('height');\n      img.style.setProperty('width', 'auto', 'important');\n      img.style.setProperty('height', 'auto', 'important');\n      img.style.setProperty('max-width', '100%', 'important');\n      if (awN <= 100 && ahN <= 100 && Math.abs(awN - ahN) <= 10) {\n        img.style.setProperty('width', '75px', 'important');\n        img.style.setProperty('min-width', '75px', 'important');\n      }\n    }\n  }\n})();"

/**
 * Entry composable of the screen. envelopeClick is the envelope the user tapped; the rest are
 * shared view models and callbacks that are passed down to the pages, the bottom bar and the
 * banner.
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
    // Scope bound to this composable and handed to DeleteMessageAction for the undo snackbar's
    // work, so that work is cancelled when the screen leaves composition.
    val snackbarScope = rememberCoroutineScope()
    val localContext = LocalContext.current
    // Saved across configuration changes and handed to BannerHandler as hasShownBanner; once
    // onBannerShown flips it, the full-screen banner is not opened again for any message on this
    // screen.
    val bannerDismissed = rememberSaveable { mutableStateOf(false) }
    // msguid of the message the pager last settled on, saved so that after rotation or state
    // restore the pager reopens on it instead of on envelopeClick; the load effect below updates
    // it.
    var referencedEnvelopeClick by rememberSaveable { mutableStateOf(envelopeClick.msguid) }
    // ===== Undo-delete snackbar state =====
    val pendingUndoItems = remember { mutableStateOf<List<UndoableMessageDeletion>>(emptyList()) }
    // While true, the undo popup is shown, the outer Box waits for a touch, and the empty-list
    // check further down does not pop the screen.
    val showUndoSnackbar = remember { mutableStateOf(false) }
    // Msguids hidden from the screen while the Undo window is open
    val localDeletedIds = remember { mutableStateOf<Set<Long>>(emptySet()) }

    // Remembered holder whose job field is read and cleared here and is also passed to
    // DeleteMessageAction and EmailDeletedRow, so any of them can cancel the running snackbar job.
    val undoSnackbarJobHolder = remember { SnackbarJobHolder() }

    // Cancel the pending snackbar job and hide the snackbar right away
    val commitAndDismissNow = {
        if (showUndoSnackbar.value) {
            // Cancelling before clearing the list stops the job from acting on the pending items
            // later; localDeletedIds is left as it is, so the deleted messages stay hidden.
            undoSnackbarJobHolder.job?.cancel()
            undoSnackbarJobHolder.job = null
            pendingUndoItems.value = emptyList()
            showUndoSnackbar.value = false
        }
    }
    // DisposableEffect below is keyed on this owner, so a new owner gets its own observer and the
    // old one is removed.
    val lifecycleOwner = LocalLifecycleOwner.current

    // Dismiss the undo snackbar when the screen is stopped
    DisposableEffect(lifecycleOwner) {
        // ON_STOP fires when the app goes to the background or another screen covers this one, so
        // the undo window never survives leaving the screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                commitAndDismissNow()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps a stopped lifecycle from calling into a
        // composition that no longer exists.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // ===== Data loading =====
    LaunchedEffect(Unit){
        // collect suspends for as long as the effect lives, so each folder the folder view model
        // emits goes to SetActiveFolderCollector for the whole life of the screen.
        folderViewModel.activeFolder.collect(SetActiveFolderCollector(envelopeViewModel))
    }
    // Starts empty; every branch below treats an empty list as not yet loaded.
    val dbList by envelopeViewModel.liveEnvelopes.collectAsState()
    val actualEnvelope by envelopeViewModel.getEnvelopeByMsguid(
        envelopeClick.folder,
        envelopeClick.msguid,
        envelopeClick.account
    ).collectAsState(initial = envelopeClick)
    // Determine the source list for the initial click
    // True when the loaded list does not contain the clicked message
    val isClickedMessageMissing = dbList.isNotEmpty() && dbList.none { it.msguid == envelopeClick.msguid }
    // Picks the pager's source list. With nothing loaded it is just the clicked message. When the
    // loaded list contains it, the loaded list is used. When the loaded list lacks it, the loaded
    // list is still used and the clicked message is not in it. Example: loaded msguids [5, 7, 9]
    // with click 8 gives [5, 7, 9], and initialIndex falls back to 0.
    val envelopeList = remember(envelopeClick.msguid, dbList, actualEnvelope, isClickedMessageMissing) {
        // A null live row means the query found no envelope, so the envelope from the tap is shown
        // instead.
        val detailEnvelope = actualEnvelope ?: envelopeClick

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
        // Filters out msguids hidden during the undo window; recomputed whenever the list or that
        // set changes, which also shrinks the pager.
        envelopeList.filter {
            it.msguid !in localDeletedIds.value
        }
    }

    // Start page for the pager. Example: list [5, 7, 9], referenced 7, clicked 5 gives index 1; if
    // 7 is then hidden, the list is [5, 9] and 5 gives index 0; if neither is present,
    // indexOfFirst yields -1 and coerceAtLeast turns it into 0.
    val initialIndex = remember(envelopeClick.msguid, dataList.size, referencedEnvelopeClick) {
        // Prefer the last opened message if it is still in the list
        val startMsgUid = referencedEnvelopeClick.takeIf { uid -> dataList.any { it.msguid == uid } }
            ?: envelopeClick.msguid
        dataList.indexOfFirst { it.msguid == startMsgUid }.coerceAtLeast(0)
    }
    // initialPage applies only when the state is first created; the pageCount lambda reads
    // dataList on every call, so later size changes are picked up, and later moves are made by the
    // effect below.
    val pagerState = rememberPagerState(
        pageCount = { dataList.size },
        initialPage = initialIndex
    )
    // Brings the pager back to the referenced message when the list size changes, for example when
    // a row is inserted before it and the same index would now show a different message.
    LaunchedEffect(dbList.size, initialIndex, referencedEnvelopeClick) {
        // Guard: don't jump while DB hasn't emitted yet
        if (dbList.isEmpty()) return@LaunchedEffect

        // Guard: skip single-item lists
        if (dataList.size <= 1) return@LaunchedEffect

        // Wait until pager is settled
        snapshotFlow { pagerState.isScrollInProgress }.filter { !it }.first()

        // -1 when the referenced message is no longer in the list, in which case the page stays
        // where it is.
        val targetIndex = dataList.indexOfFirst { it.msguid == referencedEnvelopeClick }

        // Waiting for the pager to be idle first and skipping a jump to the current page keeps
        // this from fighting a drag the user has just finished.
        if (targetIndex >= 0 && targetIndex != pagerState.currentPage) {
            pagerState.scrollToPage(targetIndex)
        }
    }


    // derivedStateOf makes readers recompose only when the page index changes, not on every scroll
    // offset.
    val settledPage by remember { derivedStateOf { pagerState.currentPage } }
    // Null when dataList is empty or the index is past its end; the code below tolerates that.
    val currentEnvelope = dataList.getOrNull(settledPage)
    // Starts with the page's envelope from dataList, so the banner and the load below have a value
    // before the query emits. Keyed on the page's message, so a new page does not start with the last one's.
    var selectedEnvelopeLive = key(currentEnvelope?.msguid) {
        // With no envelope the query runs with an empty folder and msguid -1. The surrounding key
        // drops the collected state when the page's msguid changes, so initial is the new page's
        // envelope.
        envelopeViewModel.getEnvelopeByMsguid(
            currentEnvelope?.folder ?: "",
            currentEnvelope?.msguid ?: -1L,
            currentEnvelope?.account,
        ).collectAsState(initial = currentEnvelope)
    }


    // Restarts on every page change; the 50 ms delay means a swipe that passes several pages
    // quickly cancels the earlier runs, and only the page the pager stops on loads its body and is
    // marked seen.
    LaunchedEffect(settledPage, currentEnvelope?.msguid) {
        delay(50)
        // Prefers the live row so the seen check uses current flags, falling back to the pager's
        // copy when the query has not emitted.
        val targetEnvelope = selectedEnvelopeLive.value ?: currentEnvelope
        if (targetEnvelope != null) {
            // Loads the body into the message cache; the page composable reads it from
            // messageState under the same folder and msguid.
            messageViewModel.getMessage(targetEnvelope.folder, targetEnvelope.msguid)
            // Passes the current flags so the view model can decide whether a seen update is
            // needed.
            envelopeViewModel.markSeenOnce(targetEnvelope.folder, targetEnvelope.msguid, targetEnvelope.flags)
            // Writing this triggers the scroll and tracking effects keyed on it and recomputes
            // initialIndex.
            referencedEnvelopeClick = targetEnvelope.msguid
        }
    }


    // Runs once at start and again each time the settled message changes.
    LaunchedEffect(referencedEnvelopeClick){
        SetGemius(localContext, "Message")
    }

    // Keyed on the snackbar flag as well, so when the undo window closes with every message
    // deleted, this effect runs again and leaves the screen.
    LaunchedEffect(dataList.size, showUndoSnackbar.value) {
        // Only navigate back when not actively undoing
        if (dataList.isEmpty() && !showUndoSnackbar.value) {
            // Only reached with an empty list and no undo window open; while the window is open
            // the empty pager stays on screen so the user can still undo.
            navController.popBackStack()
        }
    }


    // ===== Layout =====
    Box (modifier = Modifier.fillMaxSize().pointerInput(showUndoSnackbar.value) {
        // The key restarts this handler whenever the flag toggles; it only waits while the
        // snackbar is visible, and since the event is not consumed, the touch still reaches the
        // pager and page content.
        if (showUndoSnackbar.value) awaitPointerEventScope {
            // A touch anywhere dismisses the undo snackbar
            awaitPointerEvent()
            // Setting the flag false restarts the handler with the flag off, so only the first
            // touch after the snackbar appears closes it.
            commitAndDismissNow()
        }
    }) {
        // HorizontalPager is only composed with at least one page, because the key lambda and the
        // page body index into dataList.
        if (dataList.isNotEmpty()) {
            // Keying pages by msguid keeps each page's state attached to its message when rows are
            // removed or reordered, instead of to a position.
            HorizontalPager(
                state = pagerState,
                key = { dataList[it].msguid },
            ) { pageIndex ->
                val envelopeForThisPage = dataList[pageIndex]
                // Prefers the entry from the list state so flag and label changes made elsewhere
                // show on the page; the pager's own copy is the fallback.
                val envelopeListState by envelopeViewModel.envelopeListState.collectAsState()
                val liveDetailForPage = envelopeListState.envelopeList
                    .firstOrNull { it.msguid == envelopeForThisPage.msguid } ?: envelopeForThisPage
                // Map of loaded bodies by MessageCacheKey; a missing entry leaves message null,
                // and MessageScaffoldContent then shows a progress indicator.
                val messageState by messageViewModel.messageState.collectAsState()
                val cacheKey = MessageCacheKey(liveDetailForPage.folder, liveDetailForPage.msguid)
                val message = messageState[cacheKey]
                // Every page that gets composed, including one half visible during a swipe, asks
                // for its own body if the cache does not have it when the effect starts.
                LaunchedEffect(liveDetailForPage.folder, liveDetailForPage.msguid) {
                    if (messageState[cacheKey] == null) {
                        messageViewModel.getMessage(liveDetailForPage.folder, liveDetailForPage.msguid)
                    }
                }
                Box(modifier = Modifier.fillMaxSize()) {
                    // Keyed on msguid so remembered state inside MessageScaffoldContent, such as
                    // open sheets and the show-images choice, is dropped when the page's message
                    // changes.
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

        // The banner follows the live envelope of the settled page, so it is not shown until there
        // is one.
        val bannerCurrentEnvelope = selectedEnvelopeLive.value
        bannerCurrentEnvelope?.let {
            // A constant key keeps one BannerHandler instance for the life of the screen, so its
            // dialog state survives page changes.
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
            // Density converts the dp offset below into the pixels that Popup needs.
            val density = LocalDensity.current

            // Bottom inset of the navigation bar, so the snackbar sits above gesture or button
            // navigation.
            val bottomInset = WindowInsets.navigationBars
                .asPaddingValues()
                .calculateBottomPadding()

            // Example: density 2.75 and a 48 dp inset give (90 + 48) × 2.75 = 379.5, which
            // roundToPx makes 380; the negative y below lifts the popup by that many pixels from
            // the bottom edge.
            val bottomOffsetPx = with(density) { (90.dp + bottomInset).roundToPx()
            }

            // focusable = false keeps key events and back presses on the screen rather than on the
            // popup.
            Popup(
                alignment = Alignment.BottomCenter,
                offset = IntOffset(x = 0, y = -bottomOffsetPx),
                properties = PopupProperties(
                    focusable = false
                )
            ) {
                // Opaque dark gray rounded box spanning the width minus 12 dp on each side.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFF333333),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, end = 12.dp)
                ) {
                    // Receives the same undo state as DeleteMessageAction, so the undo action can
                    // restore hidden messages and close the popup.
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

/**
 * Lays out one message page. Landscape puts the header, attachments, spam warning and body into a
 * single vertically scrolled column above the bottom bar, while portrait keeps the header fixed
 * and places the rest inside a Scaffold below it. The same composable also draws the loading
 * overlay, collects download and open-file events, and shows the attachment and link-proxy sheets.
 * message is null until the body has loaded.
 */
@Composable
fun MessageScaffoldContent(
    envelope: EnvelopeModel,
    envelopeViewModel: EnvelopeListViewModel,
    message: Message?,
    labelsViewModel: LabelsViewModel,
    messageViewModel: MessageViewModel,
    folderViewModel: FolderViewModel,
    navController: NavController,
    themeMode: String,
    language: String,
    showImages: Boolean,
    onMessageReplyClick: (Message) -> Unit,
    onMessageReplyAllClick: (Message) -> Unit,
    onDeleteMessageClick: () -> Unit,
    onForwardButtonClick: (Message) -> Unit,
    onLabelMarkAsClick: (EnvelopeModel, UserLabel) -> Unit,
    onSendToEmail: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit,
    onSubscriptionDialogClick: () -> Unit,
) {
    // Get context in composable scope
    val context = LocalContext.current
    
    // Local override for showing images, set when the user asks to show them
    // Use envelope.msguid as key so the state is reset per message
    val showImagesState = remember(key1 = envelope.msguid) { mutableStateOf(false) }
    // When user clicks "Show Images", force it to true for this message
    val effectiveShowImages = showImages || showImagesState.value
    
    // Check if message has remote images
    // Memoize based on messageText to prevent recalculation on every recomposition
    val hasRemoteImages: Boolean = remember(message?.messageText) {
        // A message counts as having images when it contains "<img" in any case or the given
        // address as a case-sensitive substring; a null body counts as none.
        message?.messageText?.let { text ->
            text.contains("<img", ignoreCase = true) || 
            text.contains("https://ads.example")
        } ?: false
    }
    
    // Determine if "Show Images" should be available
    // Only show if: not already showing images from settings, user hasn't clicked it, and message has images
    val showRemoteImagesMenuItem: Boolean = !showImages && !showImagesState.value && hasRemoteImages
   
    // URL of the last tapped link; it drives both the proxy sheet here and the link handling in
    // MessageWebViewContainer.
    val clickedUrlState = remember { mutableStateOf<String?>(null) }
    // The proxy sheet is shown only while this is true and a URL is set.
    val showProxySheet = remember { mutableStateOf(false) }
    // skipPartiallyExpanded opens the proxy sheet fully in one step.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // Attachment bottom sheet state
    val clickedAttachmentState = remember { mutableStateOf<Attachment?>(null) }
    // Paired with clickedAttachmentState: a tap on an attachment sets both, and the sheet at the
    // bottom reads them.
    val showAttachmentSheet = remember { mutableStateOf(false) }
    // Separate state from the proxy sheet, so each sheet animates on its own.
    val attachmentSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // Collect labels data
    val labelsListState by labelsViewModel.labelsListState.collectAsState()
    // Error text from the view model; an empty string means there is no error to show.
    val errorState by messageViewModel.errorState.collectAsState()
    // Each page has its own host, so a snackbar appears in the Scaffold of the page that composed
    // it.
    val snackbarHostState = remember { SnackbarHostState() }
    // Translation state
    val translatedContentMap by messageViewModel.translatedContent.collectAsState()
    // These flags live in the shared view model, so every composed page draws the overlay while
    // one of them is set.
    val isTranslating by messageViewModel.isTranslating.collectAsState()
    val isDownloadingAttachment by messageViewModel.isDownloadingAttachment.collectAsState()
    
    // Get translated content for current message if available
    val currentTranslation = translatedContentMap[MessageCacheKey(envelope.folder, envelope.msguid)]
    
    // Show error in snackbar
    LaunchedEffect(errorState) {
        // Skipping the empty string keeps the clearError call below from showing a blank snackbar.
        if (errorState.isNotEmpty()) {
            // This exact English text is swapped for the localized string; any other error is
            // shown as received.
            val errorMessage = if (errorState == "No internet connection") {
                context.getString(lv.inbox.mailapp.R.string.no_internet_connection)
            } else {
                errorState
            }
            // showSnackbar suspends until the snackbar is dismissed or times out, so the error is
            // cleared only afterwards; a new error in the meantime restarts the effect and
            // replaces it.
            snackbarHostState.showSnackbar(
                message = errorMessage,
                duration = androidx.compose.material3.SnackbarDuration.Short
            )
            // Clearing the error lets the same message show again the next time it is reported,
            // because the state has to change to restart this effect.
            messageViewModel.clearError()
        }
    }
    
    // Detect landscape orientation
    val configuration = LocalConfiguration.current
    // Read from LocalConfiguration, so rotating recomposes with the other layout; the two branches
    // build different trees, so the WebView is created anew.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Remembered outside the branch, so the landscape scroll position is kept across
    // recompositions; only the landscape column uses it.
    val scrollState = rememberScrollState()
    
    // Landscape has little height, so the header scrolls away with the body instead of staying
    // fixed.
    if (isLandscape) {
        //  Scrollable single column for all sections in landscape mode
        val backgroundColor = MaterialTheme.colorScheme.background
        
        // No top bar; the header is the first item of the scrolled column, and the Scaffold
        // padding keeps the content clear of the bottom bar.
        Scaffold(
            topBar = {},
            bottomBar = {
                MessageBottomBar(
                    message = message,
                    envelope = envelope,
                    labelsListState = labelsListState,
                    themeMode = themeMode,
                    folderViewModel = folderViewModel,
                    envelopeViewModel = envelopeViewModel,
                    messageViewModel = messageViewModel,
                    navController = navController,
                    onForwardClick = onForwardButtonClick,
                    onReplyClick = onMessageReplyClick,
                    onReplyAllClick = onMessageReplyAllClick,
                    onDeleteClick = onDeleteMessageClick,
                    onLabelMarkAsClick = onLabelMarkAsClick,
                    onTranslateClick = TranslateMessageAction(messageViewModel, envelope),
                    onSubscriptionDialogClick = onSubscriptionDialogClick,
                    showRemoteImagesMenuItem = showRemoteImagesMenuItem,
                    onShowRemoteImagesClick = {
                        // Set local state to true for this message to show images
                        showImagesState.value = true
                    }
                )
            },
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState)
            },
            containerColor = backgroundColor
        ) { scaffoldPadding ->
            // All sections in one scrollable column for landscape mode
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(scaffoldPadding)
                    .background(backgroundColor)
                    .verticalScroll(scrollState)
            ) {
                // Message Top Section
                MessageTopSection(
                    envelope = envelope,
                    labelListState = labelsListState,
                    navController = navController,
                    labelsViewModel = labelsViewModel,
                    envelopeViewModel = envelopeViewModel,
                    onSendToEmail = onSendToEmail,
                    onSearch = onSearch
                )

                Column(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp)
                ) {
                    // Message Attachments (if any)
                    if (message != null) {
                        // Keyed by msguid so the attachment section's remembered state belongs to
                        // this message.
                        key("attachments_${message.msguid}") {
                            MessageAttachmentSection(
                                message = message,
                                onAttachmentClick = { attachment ->
                                    // Show attachment bottom sheet
                                    clickedAttachmentState.value = attachment
                                    showAttachmentSheet.value = true
                                }
                            )
                        }
                        
                        // Spam Warning
                        key("spam_${message.msguid}") {
                            // The spam banner receives the navController and view model for its
                            // actions and is keyed per message like the attachments.
                            MessageSpamWarning(
                                message = message,
                                envelope = envelope,
                                context = context,
                                envelopeViewModel = envelopeViewModel,
                                navController = navController
                            )
                        }
                        

                    }
                    
                    // Message Content (WebView) or Loading Indicator - show loading when message is null
                    if (message == null) {
                        // Show loading centered in a fixed-height box
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp),  // Fixed height so it stays visible
                            contentAlignment = Alignment.Center
                        ) {
                            // Theme colors come as ARGB ints and are wrapped in Color here.
                            val appResources = LocalAppCustomResources.current
                            CircularProgressIndicator(color = Color(appResources.lightModeLabelPrimary))
                        }
                    } else {
                        // Use translation if available, otherwise use original
                        val displayContent = currentTranslation ?: message.messageText
                        
                        // Add key to force WebView recreation when message changes
                        key("webview_${message.msguid}_${effectiveShowImages}") {
                            // Use effectiveShowImages instead of showImages to respect "Show Images" button click
                            val isInternal = envelope.internalEmail
                            // The API level is checked against 29 just below.
                            val androidVersion = Build.VERSION.SDK_INT
                            // An empty string is passed when the view model has no token.
                            val tokenVal = envelopeViewModel.getToken() ?: ""
                            
                            // Dark theme is allowed for non-internal mail where the WebView can darken it
                            val useProxy = !isInternal && androidVersion >= 29
                            
                            // Dark theme is allowed only for non-internal mail on API level 29
                            // or higher. The key includes effectiveShowImages, so pressing "Show
                            // Images" rebuilds the WebView and reloads the body with images. Only
                            // this landscape call passes isLandscape = true.
                            MessageWebViewContainer(
                                htmlContent = displayContent,
                                token = tokenVal,
                                language = language,
                                showImages = effectiveShowImages,
                                allowDarkTheme = useProxy,
                                clickedUrl = clickedUrlState.value,
                                onClickUrl = { url ->
                                    clickedUrlState.value = url
                                    showProxySheet.value = true
                                },
                                onProxyClose = {
                                    showProxySheet.value = false
                                    clickedUrlState.value = null
                                },
                                onPageFinished = {},
                                themeMode = themeMode,
                                isLandscape = true
                            )
                        }
                    }
                }
            }
        }
    } else {
        // Portrait background; the header above the Scaffold and the Scaffold container both use
        // it, so the page reads as one surface.
        val backgroundColor = MaterialTheme.colorScheme.background
        
        // TopStart alignment keeps the overlay and sheets below, which are drawn into the caller's
        // Box, anchored at the top.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Header first, then the Scaffold fills the rest of the height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
            ) {
                // Message Top Section - Standard header (no custom layout in portrait)
                MessageTopSection(
                    envelope = envelope,
                    labelListState = labelsListState,
                    navController = navController,
                    labelsViewModel = labelsViewModel,
                    envelopeViewModel = envelopeViewModel,
                    onSendToEmail = onSendToEmail,
                    onSearch = onSearch
                )

                //  Use Box with contentAlignment to force top alignment
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart  // Force content to top-start
                ) {
                    // This Scaffold sits below the fixed header, so its bottom bar stays at the
                    // bottom of the page and only the area between the two holds the body.
                    Scaffold(
                        topBar = {},
                        bottomBar = {
                            MessageBottomBar(
                                message = message,
                                envelope = envelope,
                                labelsListState = labelsListState,
                                themeMode = themeMode,
                                folderViewModel = folderViewModel,
                                envelopeViewModel = envelopeViewModel,
                                messageViewModel = messageViewModel,
                                navController = navController,
                                onForwardClick = onForwardButtonClick,
                                onReplyClick = onMessageReplyClick,
                                onReplyAllClick = onMessageReplyAllClick,
                                onDeleteClick = onDeleteMessageClick,
                                onLabelMarkAsClick = onLabelMarkAsClick,
                                onTranslateClick = TranslateMessageAction(messageViewModel, envelope),
                                onSubscriptionDialogClick = onSubscriptionDialogClick,
                                showRemoteImagesMenuItem = showRemoteImagesMenuItem,
                                onShowRemoteImagesClick = {
                                    // Set local state to true for this message to show images
                                    showImagesState.value = true
                                }
                            )
                        },
                        snackbarHost = {
                            SnackbarHost(hostState = snackbarHostState)
                        },
                        containerColor = backgroundColor
                    ) { scaffoldPadding ->
                        Column(
                            modifier = Modifier
                                .padding(scaffoldPadding)
                                .padding(horizontal = 16.dp, vertical = 0.dp)
                        ) {
                            // Message Attachments (if any)
                            if (message != null) {
                                // Same per-message keys as in landscape, so switching layout does
                                // not mix state between messages.
                                key("attachments_${message.msguid}") {
                                    MessageAttachmentSection(
                                        message = message,
                                        onAttachmentClick = { attachment ->
                                            // Show attachment bottom sheet
                                            clickedAttachmentState.value = attachment
                                            showAttachmentSheet.value = true
                                        }
                                    )
                                }
                                
                                // Spam Warning
                                key("spam_${message.msguid}") {
                                    // Same spam warning as in landscape; it appears above the body
                                    // only once the message has loaded.
                                    MessageSpamWarning(
                                        message = message,
                                        envelope = envelope,
                                        context = context,
                                        envelopeViewModel = envelopeViewModel,
                                        navController = navController
                                    )
                                }
                                

                            }
                            
                            // Message Content (WebView) or Loading Indicator - show loading when message is null
                            if (message == null) {
                                // Show loading centered in the remaining space
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // weight(1f) makes the box take the space left in the Column,
                                    // which centers the spinner in the body area.
                                    val appResources = LocalAppCustomResources.current
                                    CircularProgressIndicator(color = Color(appResources.lightModeLabelPrimary))
                                }
                            } else {
                                // Use translation if available, otherwise use original
                                val displayContent = currentTranslation ?: message.messageText
                                
                                // Add key to force WebView recreation when message changes
                                key("webview_${message.msguid}_${effectiveShowImages}") {
                                    // Use effectiveShowImages instead of showImages to respect "Show Images" button click
                                    val isInternal = envelope.internalEmail
                                    // Same theme decision as in landscape, computed again inside
                                    // this key.
                                    val androidVersion = Build.VERSION.SDK_INT
                                    // An empty string stands in for a missing token here too.
                                    val tokenVal = envelopeViewModel.getToken() ?: ""
                                    
                                    // Dark theme is allowed for non-internal mail where the WebView can darken it
                                    val useProxy = !isInternal && androidVersion >= 29
                                    
                                    // Without isLandscape the default false is used, so the
                                    // WebView hands horizontal swipes to the pager.
                                    MessageWebViewContainer(
                                        htmlContent = displayContent,
                                        token = tokenVal,
                                        language = language,
                                        showImages = effectiveShowImages,
                                        allowDarkTheme = useProxy,
                                        clickedUrl = clickedUrlState.value,
                                        onClickUrl = { url ->
                                            clickedUrlState.value = url
                                            showProxySheet.value = true
                                        },
                                        onProxyClose = {
                                            showProxySheet.value = false
                                            clickedUrlState.value = null
                                        },
                                        onPageFinished = {},
                                        themeMode = themeMode
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Loading overlay for translation and attachment download
    if (isTranslating || isDownloadingAttachment) {
        // Overlay for the shared translation and download flags, drawn above both layouts.
        val appResources = LocalAppCustomResources.current
        val loadingColor = Color(appResources.lightModeLabelPrimary)
        // Emitted after the layout into the same parent Box, so this full-size box covers the page
        // and dims it at 80% alpha.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(appResources.lightModeFillSecondary).copy(alpha = 0.8f)),
            contentAlignment = Alignment.Center
        ) {
            // A 48 dp spinner sits in the center of the dimmed area.
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = loadingColor
            )
        }
    }
    
    // Collect downloaded file and open it
    val downloadedFile by messageViewModel.downloadedFile.collectAsState()
    // Opens each new non-null file; the StateFlow emits only changed values, so the same file is
    // not opened twice in a row.
    LaunchedEffect(downloadedFile) {
        downloadedFile?.let { file ->
            context.openFile(file)
        }
    }
    
    // Collect open file events
    LaunchedEffect(Unit) {
        // The second element of each event is ignored; only the file is passed to openFile.
        messageViewModel.openFileEvents.collect { (file, _) ->
            context.openFile(file)
        }
    }
    
    // Collect download completed - show toast
    LaunchedEffect(Unit) {
        // Runs for the life of the page and shows one toast per completion event.
        messageViewModel.downloadCompleted.collect {
            android.widget.Toast.makeText(
                context,
                context.getString(lv.inbox.mailapp.R.string.attachment_downloaded_successfully),
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    // Attachment Bottom Sheet Modal
    if (showAttachmentSheet.value && message != null) {
        // The sheet also requires a non-null message, because the download callbacks read its
        // folder and msguid.
        ModalBottomSheet(
            onDismissRequest = {
                showAttachmentSheet.value = false
            },
            sheetState = attachmentSheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
        ) {
            // Both buttons close the sheet after 150 ms and run the action after 200 ms. The
            // Handler is not tied to composition, so the action still runs if the page leaves in
            // between, and the attachment is read from clickedAttachmentState when the callback
            // fires.
            AttachmentBottomSheet(
                onAttachmentDownloadClick = {
                    // Close bottom sheet after a short delay to allow it to close smoothly
                    // The actual download indicator will be shown in the attachment item itself
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // Closing through the flag drops the ModalBottomSheet from composition.
                        showAttachmentSheet.value = false
                    }, 150)
                    
                    // Start download after bottom sheet closes
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // If no attachment is set by the time this runs, nothing is downloaded.
                        AttachmentDownloadAction(clickedAttachmentState, messageViewModel, context, message, showAttachmentSheet)()
                    }, 200)
                },
                onAttachmentOpenClick = {
                    // Close bottom sheet after a short delay to allow it to close smoothly
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // Same 150 ms close as the download path, so the open action runs after
                        // the sheet is gone.
                        showAttachmentSheet.value = false
                    }, 150)
                    
                    // Start download/open after bottom sheet closes
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // This opens the cached copy, or downloads the attachment and then opens it.
                        // The opened file comes back through the openFileEvents collector above.
                        AttachmentShowAction(clickedAttachmentState, messageViewModel, message, context, showAttachmentSheet)()
                    }, 200)
                }
            )
        }
    }
    
    // Proxy Bottom Sheet Modal
    if (showProxySheet.value && clickedUrlState.value != null) {
        // Both conditions are needed: dismissing only lowers the flag, while the URL is cleared by
        // onProxyClose.
        ModalBottomSheet(
            onDismissRequest = {
                showProxySheet.value = false
            },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
        ) {
            // May be null here, and it is passed to ProxyWebView as it is.
            val tokenVal = envelopeViewModel.getToken()
            // The enclosing condition checked that the URL is set when this composition began.
            val clickedUrl = clickedUrlState.value!!
            // The tapped URL's bytes are Base64-encoded with the URL-safe alphabet, so they can be
            // placed in a query parameter, and the result goes through AppConfig.url.
            val url = AppConfig.url("https://mail.example/link-proxy?url=${Base64.encodeToString(clickedUrl.toByteArray(), Base64.URL_SAFE)}")
            // Receives both the proxied address and the raw URL; its close callback clears the
            // same two states as the WebView container's.
            ProxyWebView(
                themeMode = themeMode,
                context = context,
                language = language,
                base64Url = url,
                url = clickedUrl,
                t = tokenVal,
                onProxyClose = {
                    showProxySheet.value = false
                    clickedUrlState.value = null
                }
            )
        }
    }
}

// Hosts the message web view: a loading indicator until the HTML content is
// available, then the web view itself. Clicked links are kept in sheet state.
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MessageWebViewContainer(
    htmlContent: String?,
    token: String,
    language: String,
    showImages: Boolean,
    allowDarkTheme: Boolean,
    clickedUrl: String?,
    onClickUrl: (String) -> Unit,
    onProxyClose: () -> Unit,
    onPageFinished: () -> Unit,
    themeMode: String,
    isLandscape: Boolean = false
) {
    // Context for this container; only the material sheet state below is built next to it.
    val context = LocalContext.current

    // Material (not material3) sheet state: starts hidden, animates over 500 ms with
    // FastOutLinearInEasing, and has no half-expanded stop.
    val modalSheetState = androidx.compose.material.rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        animationSpec = tween(durationMillis = 500, easing = FastOutLinearInEasing),
        skipHalfExpanded = true,
    )
    val isSheetVisible = remember { mutableStateOf(false) }
    val currentSheetUrl = remember { mutableStateOf<String?>(null) }

    // Remember a newly clicked link and mark the sheet as visible.
    LaunchedEffect(clickedUrl) {
        // A null URL, for example after onProxyClose, leaves the last stored URL and visibility as
        // they were.
        if (clickedUrl != null) {
            currentSheetUrl.value = clickedUrl
            isSheetVisible.value = true
        }
    }

    // Null means no content yet, shown as a centered spinner; a blank string is handled by
    // WebViewWithLoader instead.
    if (htmlContent == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center)
            )
        }
    } else {
        // Arguments are positional and match WebViewWithLoader's parameter order; the link lambda
        // forwards each URL to onClickUrl.
        WebViewWithLoader(
            htmlContent,
            token,
            showImages,
            allowDarkTheme,
            { url ->
                onClickUrl.invoke(url)
            },
            onPageFinished,
            themeMode,
            isLandscape
        )
    }

}

/**
 * Renders sanitized message HTML in a pooled WebView. The document is built and loaded once in the
 * factory; later changes to htmlContent are injected into the existing body by JavaScript.
 */
@SuppressLint("SetJavaScriptEnabled", "ResourceAsColor")
@Composable
fun WebViewContainer(
    htmlContent: String,
    showImages: Boolean,
    onPageFinished: () -> Unit,
    onUrlClicked: (String) -> Unit,
    token: String,
    themeMode: String,
    allowDarkTheme: Boolean = true,
    isLandscape: Boolean = false
) {
    // Passed to the WebView client, so it carries the hash of the content the view was created
    // with.
    val contentHash = htmlContent.hashCode()
    val ctx = LocalContext.current
    // Computed once per context and passed to the WebView client as appDomainIdentifier.
    val appDomainIdentifier = remember(ctx) {
        ctx.getApplicationName()
    }
    
    // Store WebView reference to update content without recreating
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Shared with AppDomainWebViewClient; this composable only reads it, and skips content
    // injection while it is still true.
    val isFirstLoad = remember { mutableStateOf(true) }
    // The client is built once in the factory; reading the callback through this state makes it
    // always call the latest onUrlClicked.
    val currentUrlClicked = rememberUpdatedState(onUrlClicked)
    
    // Clean up WebView when composable leaves composition
    DisposableEffect(Unit) {
        // Runs when this composable leaves, for example when the caller's key changes for another
        // message or image setting.
        onDispose {
            webViewRef.value?.let {
                // Only called when the factory created a WebView; the disposer receives the state
                // holding the reference.
                WebViewDisposer(webViewRef).dispose()
            }
        }
    }

    // State for dynamic WebView height
    val webViewHeightPx = remember { mutableStateOf(0) }
    
    // Sanitize and extract body content (memoized - only runs once per htmlContent)
    val sanitizedHtml = remember(htmlContent) {
        // Runs only when htmlContent changes: script and handler removal, bracket and percent-size
        // cleanup.
        sanitizeEmailHtml(htmlContent)
    }
    // Splits the cleaned HTML into body attributes and inner content; the document below is built
    // from those two parts.
    val preparedBody = remember(sanitizedHtml) {
        extractEmailBodyContent(sanitizedHtml)
    }

    // Build full HTML document (memoized - only rebuilds when body changes)
    val fullHtmlContent = remember(preparedBody) {
        """
        <!DOCTYPE html>
        <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=5.0">
            <meta charset="utf-8">
            <link rel="stylesheet" type="text/css" href="file:///android_asset/style.css">
            <style>
              * {
                box-sizing: border-box;
                min-width: 0 !important;
              }
              *:not(iframe):not(img) {
                max-width: 100% !important;
              }
              html, body {
                font-size: 16px;
                padding: 0;
                margin: 0;
                word-wrap: break-word;
                overflow-wrap: anywhere;
                word-break: break-word;
                width: 100% !important;
                overflow-x: hidden !important;
              }

              img {
                max-width: 100% !important;
                min-width: auto !important;
                height: auto !important;
              }

              img[style*="max-width:none"],
              img[style*="max-width: none"] {
                max-width: none !important;
              }

              table { table-layout: auto !important; }

              #email_table,
              table[width] { width: 100% !important; }
            </style>
          </head>
          ${if (preparedBody.bodyAttributes.isBlank()) "<body>" else "<body ${preparedBody.bodyAttributes}>"}${preparedBody.innerHtml}</body>
        </html>
        """.trimIndent()
    }

    // When content changes and WebView already exists, update via JavaScript injection
    LaunchedEffect(htmlContent) {
        // Does nothing before the factory has set the reference.
        webViewRef.value?.let { webView ->
            if (!isFirstLoad.value) {
                // Update content via JavaScript
                val normalizedBody = preparedBody
                // Escaping order matters: backslashes are doubled first so the ones added for
                // quotes and line breaks are not doubled again. Example: It's⏎ok becomes It\'s\nok
                // inside the single-quoted JS string. Only innerHTML is replaced; body attributes
                // keep the values of the first load.
                webView.evaluateJavascript("""
                    (function() {
                        var bodyContent = document.querySelector('body');
                        if (bodyContent) {
                            bodyContent.innerHTML = '${normalizedBody.innerHtml.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}';
                        }
                    })();
                """.trimIndent(), null)
                // Injected nodes have not been adjusted, so the width pass runs again. It uses the
                // client width, or 360 if none, as the viewport; below 560 px it turns an
                // inline-block div at most 60% of the viewport wide with more than 8 px overflow
                // into a full-width block. Images with width and height both at least 50 get auto
                // sizing, and those up to 100 in both with sides differing by at most 10 are fixed
                // at 75 px.
                webView.evaluateJavascript(NORMALIZE_WIDTHS_JS, null)
            }
        }
    }

    // Outer Box with dynamic height based on measured WebView content height
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (webViewHeightPx.value > 0) {
                    // A positive measured value fixes the height, read as dp.
                    Modifier.height(webViewHeightPx.value.dp)
                } else {
                    // Until a height is set, the box is at least 100 dp tall.
                    Modifier.heightIn(min = 100.dp)
                }
            )
            .background(Color.Transparent),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = {
                // Take a WebView from the pool
                WebViewPool.acquire(ctx).apply {
                    // Stored for the injection effect and the disposer.
                    webViewRef.value = this

                    // A transparent background lets the app's themed background show behind mail
                    // that may be darkened; otherwise the page sits on white.
                    if (allowDarkTheme) {
                        setBackgroundColor(Color.Transparent.toArgb())
                    } else {
                        setBackgroundColor(android.graphics.Color.WHITE)
                    }
                    
                    settings.apply {
                        // JavaScript is required for both the content injection and the width
                        // normalization.
                        javaScriptEnabled = true
                        // Fixed when the view is created; toggling images therefore needs a new
                        // WebView, which the caller's key provides.
                        loadsImagesAutomatically = showImages
                        // LOAD_NO_CACHE makes each load go to the network rather than the WebView
                        // cache.
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        defaultTextEncodingName = "utf-8"
                        // Wide viewport with built-in zoom and hidden on-screen controls allows
                        // pinch zoom up to the maximum-scale of the meta tag.
                        useWideViewPort = true
                        setSupportZoom(true)
                        builtInZoomControls = true
                        displayZoomControls = false
                        // Allows loading http resources inside the page.
                        mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    }
                    // The user agent is replaced whenever the callback delivers one.
                    Config.getSdkUserAgent(ctx) { userAgent ->
                        this@apply.settings.userAgentString = userAgent
                    }

                    if (allowDarkTheme) {
                        // Passes the app's theme mode when darkening is allowed, and "light"
                        // otherwise.
                        AndroidUtils.addDarkThemeWebView(settings, themeMode, ctx)
                    } else {
                        // Force light theme for WebView
                        AndroidUtils.addDarkThemeWebView(settings, "light", ctx)
                    }
                    
                    // Disable nested scrolling
                    ViewCompat.setNestedScrollingEnabled(this, false)

                    // Movement within this many pixels counts as a tap, not a gesture.
                    val touchSlop = ViewConfiguration.get(ctx).scaledTouchSlop
                    // Per-WebView gesture state captured by the listener below and reset on every
                    // down event.
                    var initialX = 0f
                    var initialY = 0f
                    var gestureDecided = false
                    var allowParentInterceptThisGesture = false

                    // Let the parent intercept horizontal swipes in portrait and vertical ones in landscape
                    setOnTouchListener { view, event ->
                        when (event.actionMasked) {
                            // On down the parent may intercept again, so each gesture starts
                            // undecided.
                            MotionEvent.ACTION_DOWN -> {
                                initialX = event.x
                                initialY = event.y
                                gestureDecided = false
                                // Let WebView handle the touch first
                                view.parent?.requestDisallowInterceptTouchEvent(false)
                                // Returning false hands every event on to the WebView, so links,
                                // selection and zoom keep working.
                                false // Return false to let WebView process its own touch events
                            }
                            MotionEvent.ACTION_MOVE -> {
                                // The direction is decided once per gesture, on the first move
                                // past the slop.
                                if (!gestureDecided) {
                                    val dx = event.x - initialX
                                    val dy = event.y - initialY
                                    
                                    // Example in portrait with slop 16: dx = 30, dy = 10 passes
                                    // the slop, and |dx| > |dy| lets the parent intercept, so the
                                    // pager can take the horizontal swipe. In landscape, dy = 40,
                                    // dx = 5 lets the scrolled column take the vertical scroll
                                    // instead.
                                    if (kotlin.math.abs(dx) > touchSlop || kotlin.math.abs(dy) > touchSlop) {
                                        allowParentInterceptThisGesture = if (isLandscape) {
                                            abs(dy) > abs(dx) // Vertical scrolling in landscape
                                        } else {
                                            abs(dx) > abs(dy) // Horizontal swipes in portrait
                                        }
                                        gestureDecided = true

                                        // The opposite direction stays with the WebView, for
                                        // example horizontal panning of a zoomed page in portrait.
                                        view.parent?.requestDisallowInterceptTouchEvent(!allowParentInterceptThisGesture)
                                    }
                                }
                                // Returning false here too keeps the WebView receiving moves
                                // whatever was decided.
                                false // Always return false
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                // After the gesture ends, the parent is free to intercept again.
                                gestureDecided = false
                                view.parent?.requestDisallowInterceptTouchEvent(false)
                                false
                            }
                            else -> false
                        }
                    }
                    
                    // Set long-click listener for copying URLs
                    setOnLongClickListener { v ->
                        val webView = v as WebView
                        // Hit test of the last touch; extra holds the link URL for anchor types.
                        val result = webView.hitTestResult
                        val data = result.extra
                        
                        // Only links and images inside links qualify; other targets fall through.
                        if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE || 
                            result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            if (data != null && data.isNotEmpty()) {
                                // Copy URL to clipboard
                                val clipboardManager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                                val clip = android.content.ClipData.newPlainText("url", data)
                                clipboardManager.setPrimaryClip(clip)
                                
                                // Show toast
                                android.widget.Toast.makeText(
                                    ctx,
                                    ctx.getString(R.string.text_copied),
                                    android.widget.Toast.LENGTH_SHORT
                                ).show()
                                
                                // Returning true consumes the long press, so the WebView's own
                                // long-press handling does not run for copied links.
                                return@setOnLongClickListener true
                            }
                        }
                        // Other long presses return false and keep the WebView's default behavior.
                        false
                    }
                    
                        // The client receives isFirstLoad to share with this composable, the
                        // content hash and the token, and uses the stable callback for link
                        // clicks.
                        webViewClient = AppDomainWebViewClient(
                            contentHash = contentHash,
                            pageFinishedCallback = onPageFinished,
                            isFirstLoad = isFirstLoad,
                            appDomainIdentifier = appDomainIdentifier,
                            token = token,
                            urlClickedStable = currentUrlClicked
                        )

                    // Load the HTML content
                    loadDataWithBaseURL(
                        "file:///android_asset/",
                        fullHtmlContent,
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            update = { }
        )
    }
}

/**
 * Shows the message HTML through [WebViewContainer]. A blank body gets an empty
 * gray placeholder instead and reports the page as finished right away.
 */
@Composable
private fun WebViewWithLoader(
    htmlContent: String,
    token: String,
    showImages: Boolean,
    allowDarkTheme: Boolean,
    onUrlClicked: (String) -> Unit,
    onPageFinished: () -> Unit,
    themeMode: String,
    isLandscape: Boolean = false
) {
    // Whitespace-only content counts as blank and never reaches the WebView.
    if (htmlContent.isBlank()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // An empty text in gray serves as the placeholder.
            Text(
                    text = "",
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyMedium
            )
        }
        // Se l'HTML non c'è, segna lo schermo come "pronto" al volo
        LaunchedEffect(Unit) { onPageFinished() }
    } else {
        // Positional arguments follow WebViewContainer's parameter order, including isLandscape.
        WebViewContainer(
                htmlContent,
                showImages,
                onPageFinished,
                onUrlClicked,
                token,
                themeMode,
                allowDarkTheme,
                isLandscape
        )
    }
}

// Banner handler composable: decides whether the full-screen banner applies
// and manages the state of its dialog.
@Composable
private fun BannerHandler(
    envelope: EnvelopeModel,
    envelopeViewModel: EnvelopeListViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
    onSubscriptionDialogClick: () -> Unit,
    hasShownBanner: Boolean,
    onBannerShown: () -> Unit,
) {
    // Context is used for the account checks below and as a key of their result.
    val context = LocalContext.current
    // Banner data comes from the list banner view model; the banner field may be null.
    val fullBannerState by messageListBannerViewModel.fullBannerState.collectAsState()

    // Recreated whenever the banner changes, so it always mirrors the latest banner.
    val bannerData by remember(fullBannerState.banner) {
        derivedStateOf {
            fullBannerState.banner
        }
    }
    // Needs a non-empty app_mquota URL, mail that is not internal, and an account that is neither
    // an EU domain nor Mail Plus. The result is remembered by banner, internalEmail and context,
    // so the account checks rerun only when one of those changes. Example: a null or empty URL
    // gives false.
    val shouldShowBanner = remember(bannerData, envelope.internalEmail, context) {
        val url = bannerData?.app_mquota?.url
        (url ?: "").isNotEmpty() &&
            !envelope.internalEmail &&
            !envelopeViewModel.isEuDomain(context) &&
            !envelopeViewModel.isMailPlusAccount(context)
    }
    // Local and not saved, so an open dialog closes on recreation; bannerDismissed in the caller
    // keeps it from reopening.
    var showFullBannerDialog by remember { mutableStateOf(false) }

    // Open the dialog once when the banner applies and has not been shown yet
    LaunchedEffect(shouldShowBanner, hasShownBanner) {
        // The checks on hasShownBanner and the open flag make this open the dialog at most once,
        // and onBannerShown records that in the caller.
        if (shouldShowBanner && !hasShownBanner && !showFullBannerDialog) {
            showFullBannerDialog = true
            onBannerShown()
        }
    }

    if (showFullBannerDialog) {
        // Checks the URL again at draw time; if the banner lost its URL, nothing is drawn even
        // while the flag is set.
        val appMquota = bannerData?.app_mquota?.takeIf { !it.url.isNullOrBlank() }
        appMquota?.let { mquotaInfo ->
            FullScreenBannerDialog(
                mquotaInfo,
                { onSubscriptionDialogClick() },
                {
                    // Closing only lowers the local flag; hasShownBanner stays true, so the dialog
                    // does not come back.
                    showFullBannerDialog = false
                },
                { mid, type, duration ->
                    messageListBannerViewModel.setLastTimeToShow(mid, type, duration)
                },
            )
        }
    }
}

/**
 * Matches a width or height attribute after whitespace with a double-quoted, single-quoted or bare
 * value; group 2 is the value with its quotes. Any tag matches, images included.
 */
private val HTML_WIDTH_ATTR_REGEX = Regex(
    """\s(width|height)\s*=\s*("[^"]*"|'[^']*'|[^\s>]+)""",
    RegexOption.IGNORE_CASE,
)
/**
 * Matches a style attribute; group 2, 3 or 4 holds the value for double-quoted, single-quoted or
 * bare form, and group 1 keeps the quotes.
 */
private val STYLE_ATTR_REGEX = Regex(
    """\sstyle\s*=\s*("([^"]*)"|'([^']*)'|([^\s>]+))""",
    RegexOption.IGNORE_CASE,
)
/**
 * Group 1 holds everything between "<body" and the first ">", which becomes the wrapper body's
 * attributes.
 */
private val BODY_OPEN_TAG_REGEX = Regex("""<body([^>]*)>""", RegexOption.IGNORE_CASE)
/**
 * Allows whitespace before ">" in the closing tag.
 */
private val BODY_CLOSE_TAG_REGEX = Regex("""</body\s*>""", RegexOption.IGNORE_CASE)
/**
 * One pattern for both opening and closing html tags, with any attributes.
 */
private val HTML_WRAPPER_TAG_REGEX = Regex("""</?html[^>]*>""", RegexOption.IGNORE_CASE)
/**
 * Case-insensitive, so any doctype form is removed.
 */
private val DOCTYPE_REGEX = Regex("""<!doctype[^>]*>""", RegexOption.IGNORE_CASE)
/**
 * First alternative removes a whole script element up to its nearest closing tag; the second
 * removes an opening tag that has no closing tag.
 */
private val SCRIPT_TAG_REGEX = Regex(
    """<script\b[^>]*>[\s\S]*?</script\s*>|<script\b[^>]*>""",
    RegexOption.IGNORE_CASE,
)
/**
 * Group 1 is the tag start before the handler; replacing the match with it drops one on-attribute
 * and its value.
 */
private val EVENT_HANDLER_ATTR_REGEX = Regex(
    """(<[a-z][^>]*?)\s+on[a-z]+\s*=\s*("[^"]*"|'[^']*'|[^\s>]+)""",
    RegexOption.IGNORE_CASE,
)

/**
 * Removes script elements, then on-attributes until nothing changes. One pass removes at most one
 * handler per tag, because matches do not overlap. Example: <a onclick="x" onmouseover="y"> loses
 * onclick in the first pass and onmouseover in the second; the third pass changes nothing and ends
 * the loop.
 */
private fun stripScripts(html: String): String {
    var result = SCRIPT_TAG_REGEX.replace(html, "")
    var previous: String
    do {
        previous = result
        result = EVENT_HANDLER_ATTR_REGEX.replace(result) { it.groupValues[1] }
    } while (result != previous)
    return result
}

@Composable
private fun MessageTopSection(
    envelope: EnvelopeModel,
    labelListState: LabelsListState,
    navController: NavController,
    labelsViewModel: LabelsViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    onSendToEmail: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit,
) {
    // Passed to MessageHeader, so the header recomposes when flags change.
    val flagsChangeTrigger by envelopeViewModel.flagsChangeTrigger.collectAsState()
    // Back first pops the screen, then tells the labels view model about the envelope being left.
    IconButton(
        onClick = {
            navController.popBackStack()
            labelsViewModel.onBackPressed(envelope, envelopeViewModel)
        },
        modifier = Modifier.padding(top = 8.dp),
    ) {
        Icon(
            ImageVector.vectorResource(R.drawable.arrow_back),
            contentDescription = "Localized description",
        )
    }
    // Header with sender and label details; address actions go to the send and search callbacks.
    MessageHeader(
        envelope,
        labelListState.labelList,
        flagsChangeTrigger,
        onSendToEmail = onSendToEmail,
        onSearch = onSearch,
    )
}

/**
 * Standalone transparent top bar with a back button; the test tag lets UI tests find the button.
 */
@Composable
fun MessageTopBar(
    navController: NavController,
) {
    // A transparent container lets the screen background show behind the bar.
    val topAppBarColors =
        TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    TopAppBar(
        title = { },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.testTag("message_back")) {
                Icon(
                    ImageVector.vectorResource(R.drawable.arrow_back),
                    contentDescription = "Localized description",
                )
            }
        },
        colors = topAppBarColors,
    )
}

/**
 * Preview of WebViewContainer with empty HTML: sanitizing returns it unchanged, extraction yields
 * no attributes and empty content, and the document has an empty body.
 */
@SuppressLint("NewApi")
@Composable
@Preview
fun test() {
    WebViewContainer(htmlContent = "",
        allowDarkTheme = true,
        onPageFinished = {},
        onUrlClicked ={},
        token = "",
        themeMode = "light",
        showImages = false)
}

/**
 * Strips scripts and event handlers, removes square brackets from every style value, and drops
 * width and height attributes with percent values. Example: style="width:[600]px" becomes
 * style="width:600px", width="100%" is removed with its leading space, and width="600" stays.
 */
private fun sanitizeEmailHtml(html: String): String {
    // Blank input is returned unchanged, since no pattern could match it.
    if (html.isBlank()) return html
    val htmlWithSanitizedStyles = STYLE_ATTR_REGEX.replace(stripScripts(html)) { match ->
        val styleValue = match.groupValues[2].ifEmpty { match.groupValues[3].ifEmpty { match.groupValues[4] } }
        // Only brackets are removed; the rest of the style value is kept as written.
        val sanitizedStyle = styleValue
            .replace("[", "")
            .replace("]", "")
        // Restores the original quoting; a bare value is written back without quotes.
        val quote = when {
            match.groupValues[1].startsWith("\"") -> "\""
            match.groupValues[1].startsWith("'") -> "'"
            else -> ""
        }
        if (quote.isEmpty()) {
            " style=$sanitizedStyle"
        } else {
            " style=$quote$sanitizedStyle$quote"
        }
    }
    // Keep hardcoded size attributes from sender emails, but drop layout-breaking % sizes.
    return HTML_WIDTH_ATTR_REGEX.replace(htmlWithSanitizedStyles) { match ->
        val quotedValue = match.groupValues[2]
        // Strips whitespace and one layer of quotes, so both "50%" and 50% end in %.
        val value = quotedValue
            .trim()
            .removePrefix("\"")
            .removePrefix("'")
            .removeSuffix("\"")
            .removeSuffix("'")

        // An empty replacement removes the whole match, including the leading whitespace.
        if (value.endsWith("%")) "" else match.value
    }
}

/**
 * Separates body attributes from content so the wrapper can hold a single body. Example:
 * <html><head>…</head><body class="x">Hi</body></html> gives attributes class="x" and content
 * <head>…</head>Hi: the html tags are stripped, the head is kept inside the body, and nothing
 * remains after the closing tag.
 */
private fun extractEmailBodyContent(html: String): PreparedEmailBody {
    // Blank input returns no attributes and the input as content.
    if (html.isBlank()) return PreparedEmailBody(bodyAttributes = "", innerHtml = html)

    // Without a body tag, the whole input is used as content, minus doctype, html tags and stray
    // closing body tags.
    val bodyOpenMatch = BODY_OPEN_TAG_REGEX.find(html) ?: return PreparedEmailBody(
        bodyAttributes = "",
        innerHtml = stripDocumentWrapperTags(html),
    )
    val bodyAttributes = bodyOpenMatch.groupValues[1].trim()
    // Index right after the ">" of the opening tag, where the content starts.
    val bodyStart = bodyOpenMatch.range.last + 1

    // Searching from the content start finds the first closing tag after the opening one.
    val bodyCloseMatch = BODY_CLOSE_TAG_REGEX.find(html, startIndex = bodyStart)
    val beforeBody = html.substring(0, bodyOpenMatch.range.first)
    // Without a closing tag, everything after the opening tag is content.
    val bodyContent = if (bodyCloseMatch != null) {
        html.substring(bodyStart, bodyCloseMatch.range.first)
    } else {
        html.substring(bodyStart)
    }
    val afterBody = if (bodyCloseMatch != null) {
        html.substring(bodyCloseMatch.range.last + 1)
    } else {
        ""
    }

    // Text before and after the body is kept, minus the document tags, so head and trailing markup
    // end up inside the new body.
    val cleanedContent = stripDocumentWrapperTags(beforeBody) + bodyContent + stripDocumentWrapperTags(afterBody)
    return PreparedEmailBody(
        bodyAttributes = bodyAttributes,
        innerHtml = cleanedContent,
    )
}

/**
 * Removes doctype, html tags and closing body tags, in that order, while keeping everything
 * between them.
 */
private fun stripDocumentWrapperTags(html: String): String = html
    .replace(DOCTYPE_REGEX, "")
    .replace(HTML_WRAPPER_TAG_REGEX, "")
    .replace(BODY_CLOSE_TAG_REGEX, "")

/**
 * Uses the label resource when one is set (non-zero) and the plain label otherwise.
 */
private fun Context.getApplicationName(): String {
    val applicationInfo = applicationInfo
    val labelRes = applicationInfo.labelRes
    return if (labelRes == 0) applicationInfo.nonLocalizedLabel.toString() else getString(
        labelRes
    )
}

/**
 * Opens a local file in another app. The authority packageName + ".fileprovider" must match a
 * provider declared for the app, and FileProvider rejects files outside its configured paths by
 * throwing. The read-permission flag lets the receiving app read the content URI; when no app can
 * handle the type, a toast is shown instead.
 */
fun Context.openFile(
    file: File,
    fileNameHint: String? = null,
    mimeHint: String? = null,
) {
    val uri = FileProvider.getUriForFile(
        this,
        packageName + ".fileprovider",
        file
    )

    // The hint name, when given, decides the extension used to find the MIME type.
    val fileName = fileNameHint ?: file.name
    val mimeType = getMimeType(fileName, mimeHint)

    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, mimeType)
    // Without this flag, the opening app could not read the content URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        // Only a missing handler is caught; other errors propagate to the caller.
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(
            this,
            this.getString(R.string.attachment_handler_not_found_for_type),
            Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * The extension map wins over the hint, and the generic binary type is the last fallback. Example:
 * Report.PDF gives pdf, which maps to application/pdf; README has no dot, so the extension is
 * empty, the lookup returns null, and the result is mimeHint or application/octet-stream.
 */
fun getMimeType(fileName: String, mimeHint: String? = null): String {
    val extension = fileName.substringAfterLast('.', "")
        .lowercase(Locale.ROOT)

    val mimeType = MimeTypeMap
        .getSingleton()
        .getMimeTypeFromExtension(extension)

    return mimeType
        ?: mimeHint
        ?: "application/octet-stream"
}

/**
 * Preview of a single label item with a sample name.
 */
@Composable
@Preview
fun MessageLabelItemPreview() {
    MessageLabelItem(userLabel = UserLabel(labelName = "testttt"))
}

@Composable
@Preview
fun MessageFromCardPreview() {
}
