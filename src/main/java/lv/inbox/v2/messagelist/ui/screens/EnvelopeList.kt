/*
 * Shows one folder's message list. It reads list state from EnvelopeListViewModel, narrows it to
 * the selected folder unless a search is active, and then shows one of three things: a spinner, an
 * empty screen, or a swipe-to-refresh LazyColumn. Some flags remembered across recompositions keep
 * the spinner up during the first composition and after folder switches. The list's LazyListState
 * drives page prefetching, scroll-to-top requests and a sync on resume while at the top.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.DismissDirection
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Fraction of the screen width a row must be dragged before a swipe counts. It is combined with
 * the minimum distance below into minSwipeDistancePx.
 */
private const val SWIPE_DISMISS_THRESHOLD = 0.5F
/**
 * Floor for the swipe distance, so that on narrow screens half the width still needs at least this
 * drag.
 */
private val MIN_INTENTIONAL_SWIPE_DISTANCE = 80.dp

/**
 * Fills a swiped row's background with one color per direction. Start-to-end puts a check icon at
 * the start, and end-to-start puts a delete icon at the end. The when lists both DismissDirection
 * values, so it needs no else branch.
 */
@Composable
fun DismissBackground(direction: DismissDirection) {
    val color = when (direction) {
        DismissDirection.StartToEnd -> Color(0xFF3478F6)
        DismissDirection.EndToStart -> Color(0xFFEB4D3D)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color)
            .padding(horizontal = 20.dp),
        contentAlignment = if (direction == DismissDirection.StartToEnd) Alignment.CenterStart else Alignment.CenterEnd,
    ) {
        Icon(
            imageVector = if (direction == DismissDirection.StartToEnd) Icons.Filled.Check else Icons.Filled.Delete,
            contentDescription = null,
            tint = Color.White,
        )
    }
}

@SuppressLint("SuspiciousIndentation")
@Composable
fun EnvelopeList(
    compactMode: Boolean,
    messageListLeadingStyle: String,
    labelsViewModel: LabelsViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
    envelopeListViewModel: EnvelopeListViewModel,
    selectedFolderForSync: String,
    onMessageClick: (EnvelopeModel) -> Unit,
    selected: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onReadUnreadClick: (Long, Boolean) -> Unit,
    onSwipeToRefresh: () -> Unit,
) {
    // Last folder seen by this composition; it is compared with the parameter below to detect a
    // folder change.
    val folderStateHolder = remember { mutableStateOf(selectedFolderForSync) }
    // True from a folder change until rows appear, or until the minimum spinner time has passed on
    // an empty folder.
    val isFolderSwitching = remember { mutableStateOf(false) }
    val folderSwitchTime = remember { mutableLongStateOf(0L) }
    // True only until the 50 ms delay ends or the first non-empty list arrives, whichever comes
    // first.
    val isInitialComposition = remember { mutableStateOf(true) }

    // Runs during composition, not in an effect, so the spinner is chosen on the same pass that
    // sees the new folder.
    if (folderStateHolder.value != selectedFolderForSync) {
        folderStateHolder.value = selectedFolderForSync
        isFolderSwitching.value = true
        folderSwitchTime.longValue = System.currentTimeMillis()
    }

    // Keyed on Unit, so it runs once when this composable enters composition and never again after
    // a folder change.
    LaunchedEffect(Unit) {
        if (isInitialComposition.value) {
            delay(50)
            isInitialComposition.value = false
        }
    }

    // Also runs only once; later folder changes go through setActiveFolder below instead.
    LaunchedEffect(key1 = Unit) {
        envelopeListViewModel.ensureInitialized(
            selectedFolderForSync,
            "envelope_list_compose",
        )
    }

    LaunchedEffect(key1 = selectedFolderForSync) {
        envelopeListViewModel.setActiveFolder(selectedFolderForSync)
    }

    labelsViewModel.selectedLabel.collectAsState()
    val storageLabels = labelsViewModel.labelsListState.collectAsState()

    val envelopeListUiState by envelopeListViewModel.envelopeListState.collectAsState()

    val envelopeList = envelopeListUiState.envelopeList

    // While searching, results from every folder are shown; otherwise only envelopes whose folder
    // equals the selected one. The filter is recomputed only when one of the three keys changes.
    val filteredEnvelopeList: List<EnvelopeModel> = remember(
        key1 = envelopeList,
        key2 = envelopeListUiState.isSearching,
        key3 = selectedFolderForSync,
    ) {
        if (envelopeListUiState.isSearching) envelopeList else envelopeList.filter { envelope ->
            envelope.folder == selectedFolderForSync
        }
    }

    val selectedEnvUidList = envelopeListUiState.selectedEnvelopesUidList

    val isLoading = envelopeListUiState.isLoading
    
     // An empty folder keeps the loading indicator for at least 2.5 s after a folder switch
     LaunchedEffect(filteredEnvelopeList, selectedFolderForSync, isLoading) {
         if (filteredEnvelopeList.isNotEmpty()) {
             isFolderSwitching.value = false
             isInitialComposition.value = false
         } else if (!isLoading && isFolderSwitching.value) {
             // Example: the folder switched at t=0 and an empty, finished result arrives at t=1000
             // ms, so the effect waits 1500 ms more. If any key changes during the wait, the
             // effect restarts and the pending delay is cancelled.
             val switchTime = System.currentTimeMillis() - folderSwitchTime.longValue
             val minSwitchDuration = 2500L
             if (switchTime < minSwitchDuration) {
                 delay(minSwitchDuration - switchTime)
             }
             isFolderSwitching.value = false
         }
     }
    
    // Order of choice: either flag forces the spinner; otherwise an empty list shows the spinner
    // while loading and the empty screen once loading ends.
    val shouldShowLoading = isInitialComposition.value || isFolderSwitching.value
    if (shouldShowLoading || (filteredEnvelopeList.isEmpty() && isLoading)) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.testTag("envelope_list_loading"),
            )
        }
    } else if (filteredEnvelopeList.isEmpty()) {
        EmptyStateScreen()
    } else {
        // The pull-to-refresh indicator follows isLoading from the view model, not only refreshes
        // started by a pull.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isLoading)
        val context = LocalContext.current
        val haptic = LocalHapticFeedback.current
        val density = LocalDensity.current
        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp
        // Example: on a 400 dp wide screen at density 2, half the width is 400 px and 80 dp is 160
        // px, so 400 px is used.
        val minSwipeDistancePx = remember(density, screenWidth) {
            with(density) {
                val widthThreshold = (screenWidth.dp.toPx() * SWIPE_DISMISS_THRESHOLD)
                val absoluteThreshold = MIN_INTENTIONAL_SWIPE_DISTANCE.toPx()
                maxOf(widthThreshold, absoluteThreshold)
            }
        }
        // Keyed by folder, so each folder starts at the top, while the position survives
        // configuration changes through LazyListState.Saver.
        val listState = rememberSaveable(
            selectedFolderForSync,
            saver = LazyListState.Saver,
        ) {
            androidx.compose.foundation.lazy.LazyListState()
        }

        val promotionState = messageListBannerViewModel.promotionState

        LaunchedEffect(
            key1 = Unit,
        ) {
            // Keyed on Unit, so this collection lasts as long as the list branch stays composed,
            // and the collector keeps the folder value it was built with.
            envelopeListViewModel.shouldReloadList.collect(
                ListScrollEffectCollector(
                    listState = listState,
                    labelsViewModel = labelsViewModel,
                    envelopeListViewModel = envelopeListViewModel,
                    selectedFolderForSync = selectedFolderForSync,
                )
            )
        }

        LaunchedEffect(envelopeListUiState.shouldScrollToTopAfterRestore) {
            // The flag is cleared only after the scroll, so the effect sees false next time and
            // does not scroll again.
            if (envelopeListUiState.shouldScrollToTopAfterRestore) {
                listState.scrollToItem(0, 0)
                envelopeListViewModel.clearRestoreScrollFlag()
            }
        }
        LaunchedEffect(envelopeListUiState.shouldScrollToTop) {
            if (envelopeListUiState.shouldScrollToTop) {
                listState.scrollToItem(0, 0)
                envelopeListViewModel.clearScrollToTopFlag()
            }
        }

        // Example: with 50 items and the last visible index at 20, 20 >= 50 - 30 holds, so this is
        // true. Lists of 10 or fewer items never count as near the end.
        val isNearEnd = remember(key1 = listState) {
             derivedStateOf {
                 val layoutInfo = listState.layoutInfo
                 val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                 val totalItems = layoutInfo.totalItemsCount
                 totalItems > 10 && lastVisibleIndex >= totalItems - 30
             }
         }

        // These holders let the long-running snapshotFlow below read the newest state and size
        // without the effect being restarted.
        val currentEnvelopeState = rememberUpdatedState(newValue = envelopeListUiState)
        val currentEnvelopeListSize = rememberUpdatedState(newValue = filteredEnvelopeList.size)

        // Loads the next page once the list is scrolled close to its end
        LaunchedEffect(key1 = listState) {
            // The flow emits only when the provider's value changes, so the collector is not
            // called again for the same signal.
            snapshotFlow(
                PrefetchSignalProvider(
                    latestEnvelopeListState = currentEnvelopeState,
                    listState = listState,
                    latestEnvelopeListSize = currentEnvelopeListSize,
                    isNearListEndDelegate = isNearEnd,
                )
            ).distinctUntilChanged()
             .collect(PaginationPrefetchCollector(envelopeListViewModel, selectedFolderForSync))
        }

        val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
        // Registers again when the lifecycle owner or folder changes, so the observer always syncs
        // the current folder.
        DisposableEffect(lifecycleOwner, selectedFolderForSync) {
            val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                val isResumed = event == androidx.lifecycle.Lifecycle.Event.ON_RESUME
                // At the top means the first item is showing and it is scrolled less than 100 px.
                val atTop = listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset < 100
                // Reads the view model's current value rather than the composed state, so the
                // search check is correct at the moment of resume.
                if (isResumed && atTop && !envelopeListViewModel.envelopeListState.value.isSearching) {
                    envelopeListViewModel.syncOnResume(selectedFolderForSync, "list_on_resume_top")
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer on dispose stops a stale observer from triggering syncs after
            // the list leaves composition.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = onSwipeToRefresh,
            modifier = Modifier.testTag("envelope_list_refresh"),
        ) {
            LazyColumn(
                modifier =
                Modifier
                    .fillMaxWidth()
                    .testTag("envelope_list"),
                state = listState,
                contentPadding = PaddingValues(bottom = 120.dp),
            ) {
                // EnvelopeListItemsLambda returns a function that is applied here to the
                // LazyColumn scope; it gets the latest state holder, not a snapshot.
                EnvelopeListItemsLambda(
                    envelopeList = filteredEnvelopeList,
                    selectedMessageUidList = selectedEnvUidList,
                    selectedFolderForSync = selectedFolderForSync,
                    labelListState = storageLabels,
                    context = context,
                    minSwipeDistancePx = minSwipeDistancePx,
                    haptic = haptic,
                    onReadUnreadClick = onReadUnreadClick,
                    onDeleteClick = onDeleteClick,
                    compactMode = compactMode,
                    messageListLeadingStyle = messageListLeadingStyle,
                    selected = selected,
                    onMessageClick = onMessageClick,
                    promotionListState = promotionState,
                    envelopeListState = currentEnvelopeState,
                )(this)
            }
        }
    }
}
