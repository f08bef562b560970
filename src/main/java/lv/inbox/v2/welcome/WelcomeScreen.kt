/*
 * Runs the first-launch onboarding flow as a three-page horizontal pager: a welcome page, an
 * optional calendar-sync page and a contact-sync page, each asking for the matching runtime
 * permission. PagerCreator reads the permission states and the server calendar flag on every
 * recomposition, and uses them to choose what each page shows, to skip pages and to start calendar
 * or contact sync on the view model. Once contacts are handled, either the screen closes or, when
 * a FolderViewModel is given, a folder notification chooser is shown. setFolderList fills that
 * chooser from the folder LiveData, leaving out names in the view model's exclude list.
 */
package lv.inbox.v2.welcome

import android.annotation.SuppressLint
import androidx.annotation.FloatRange
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.v2.folders.FolderViewModel
import lv.inbox.v2.folders.data.Folder
import lv.inbox.v2.welcome.data.ContactProviderData
import lv.inbox.v2.welcome.data.FolderSelectionData
import lv.inbox.v2.welcome.data.PageData
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.AllowingContactsPage
import lv.inbox.v2.welcome.ui.ContactBottomSheetDialog
import lv.inbox.v2.welcome.ui.FolderNotificationsChooserScreen
import lv.inbox.v2.welcome.ui.SyncPermissionPage
import lv.inbox.v2.welcome.ui.WelcomePage

const val WELCOME_PAGE = 0
const val CALENDAR_PAGE = 1
const val CONTACT_PAGE = 2
const val ALLOWING_CONTACT_PAGE = 4
/**
 * Pager positions run from 0 to PAGE_COUNT - 1, so WELCOME_PAGE, CALENDAR_PAGE and CONTACT_PAGE
 * are the only positions the when block below ever receives.
 */
const val PAGE_COUNT = 3

/**
 * Builds the pager and the overlays drawn on top of it; every onboarding exit goes through the
 * same rule: close at once when folderViewModel is null, otherwise show the folder notification
 * step.
 */
@SuppressLint(
    "CoroutineCreationDuringComposition",
    "UnrememberedMutableState",
    "MutableCollectionMutableState",
    "StateFlowValueCalledInComposition",
    "UnusedMaterial3ScaffoldPaddingParameter"
)
@Composable
fun PagerCreator(
    folderViewModel: FolderViewModel?,
    welcomeScreenViewModel: WelcomeScreenViewModel,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    onWelcomeScreenClose: () -> Unit
) {

    val contactPermission = rememberMultiplePermissionsState(
        listOf(
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS
        )
    )

    // Read on each recomposition; while false, the calendar page renders nothing and the welcome
    // page jumps straight to contacts.
    val calendarExistOnServer = welcomeScreenViewModel.calendarExistOnServerSide.collectAsState().value

    val calendarPermission =
        rememberPermissionState(permission = android.Manifest.permission.WRITE_CALENDAR)

    val scope = rememberCoroutineScope()

    // Skips the calendar page when permission was already granted. This check sits in the
    // composition body, so it is evaluated again on every recomposition while these three
    // conditions hold.
    if (calendarPermission.status.isGranted && calendarExistOnServer && pagerState.currentPage == CALENDAR_PAGE) {
        scope.launch {
            pagerState.scrollToPage(pagerState.currentPage + 1)
            welcomeScreenViewModel.calendarSync()
        }
    }

    val context = LocalContext.current
    val scrollToNextScope = rememberCoroutineScope()
    // Plain remember, so this flag is lost on configuration change, unlike the saveable pager
    // position.
    var showFolderNotificationPage by remember { mutableStateOf(false) }
    val permissionCoroutineScope = rememberCoroutineScope()

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HorizontalPager(
                state = pagerState,
            ) { position ->

                when(position){
                    WELCOME_PAGE -> WelcomePage {
                        scrollToNextScope.launch {
                            // calendarAvailable gives the step size: with a server calendar 0 + 1
                            // lands on CALENDAR_PAGE, without one 0 + 2 lands on CONTACT_PAGE.
                            pagerState.scrollToPage(pagerState.currentPage + calendarAvailable(calendarExistOnServer))
                        }
                    }

                    CALENDAR_PAGE -> {
                        if (calendarExistOnServer) {
                            SyncPermissionPage(
                                PageData(
                                    animation = R.raw.calendar,
                                    headerText = R.string.calendar_sync,
                                    subTitleText = R.string.sync_calendar
                                ),
                                pagerState.currentPage,
                                ){
                                // The scroll below is started right after the request without
                                // waiting for the user's answer; a grant is picked up later
                                // through calendarPermission by the checks at the contact page.
                                calendarPermission.launchPermissionRequest()
                                permissionCoroutineScope.launch {
                                    pagerState.scrollToPage(pagerState.currentPage + 1)
                                }
                            }
                        }
                    }

                    CONTACT_PAGE -> {
                        // The sync prompt is shown only before any denial; once a rationale is
                        // due, the AllowingContactsPage overlay further down takes over.
                        if (contactPermission.allPermissionsGranted.not() && contactPermission.shouldShowRationale.not())
                            SyncPermissionPage(
                                PageData(
                                    animation = R.raw.contact_lottie,
                                    headerText = R.string.contact_sync,
                                    subTitleText = R.string.sync_contact
                                ),
                                pagerState.currentPage,
                            ) {
                                // Only READ_CONTACTS, the first entry of the list above, is
                                // checked for a rationale before asking for both permissions.
                                if (!contactPermission.permissions[0].status.shouldShowRationale) contactPermission.launchMultiplePermissionRequest()
                            }
                    }
                }
            }
        }

        // The calendar may have been granted only after the pager moved on from the calendar page,
        // so sync is started here once the contact page is current.
        if (calendarPermission.status.isGranted && calendarExistOnServer && pagerState.currentPage == CONTACT_PAGE) {

            scope.launch {
                welcomeScreenViewModel.calendarSync()
            }
        }

        //if the contact presmission is denied you'll get this screen
        if (contactPermission.allPermissionsGranted.not()
            && contactPermission.shouldShowRationale
        ) {
            // currentPage > 1 limits the denied-contacts overlay to CONTACT_PAGE, because 2 is the
            // highest pager position.
            if (pagerState.currentPage > 1) AllowingContactsPage(
                { if (folderViewModel == null) onWelcomeScreenClose() else showFolderNotificationPage = true },
                { if (folderViewModel == null) onWelcomeScreenClose() else showFolderNotificationPage = true }
            )
        }
        // Set only after the provider data has been stored, so the bottom sheet never opens before
        // ContactProviderData is filled in.
        val showContactList = remember {
            mutableStateOf(false)
        }

        if (contactPermission.allPermissionsGranted
            && (pagerState.currentPage == CONTACT_PAGE || pagerState.currentPage == ALLOWING_CONTACT_PAGE)
        ) {
            // contactSync is called directly during composition, while the provider lookup runs in
            // a coroutine that flips showContactList when it finishes.
            welcomeScreenViewModel.contactSync()
            permissionCoroutineScope.launch {
                welcomeScreenViewModel.setContactProviderData(
                    ContactProviderData(
                        welcomeScreenViewModel.returnActiveContactProviders(
                            context
                        )
                    )
                )
                showContactList.value = true
            }
            if (showContactList.value) {
                Scaffold { innerPadding ->
                    ContactBottomSheetDialog(
                        { if (folderViewModel == null) onWelcomeScreenClose() else showFolderNotificationPage = true },
                        welcomeScreenViewModel
                    )
                }
            }
        }

        // Only reachable when a FolderViewModel exists; without one every exit callback closes the
        // screen instead.
        if (folderViewModel != null && showFolderNotificationPage) {
            // The observer is added once when this step is shown, not on each recomposition.
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on folderViewModel, so the observer is registered once for this view model
            // rather than on every recomposition.
            LaunchedEffect(folderViewModel) {
                setFolderList(lifecycleOwner, folderViewModel, welcomeScreenViewModel)
            }
            Scaffold { innerPadding ->
                FolderNotificationsChooserScreen(welcomeScreenViewModel, onWelcomeScreenClose)
            }
        }
    }
}

/**
 * Entry point: creates a pager that starts on the welcome page and cannot wrap around, and draws
 * it full width on a white background.
 */
@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun WelcomeScreen(
    welcomeScreenViewModel: WelcomeScreenViewModel,
    folderViewModel: FolderViewModel?,
    onWelcomeScreenClose: () -> Unit
) {
    val pagerState = rememberPagerState(
        pageCount = PAGE_COUNT,
        initialPage = WELCOME_PAGE,
        infiniteLoop = false,
    )
    val modifier = Modifier
        .fillMaxWidth()
        .background(Color.White)

    PagerCreator(folderViewModel, welcomeScreenViewModel, pagerState, modifier, onWelcomeScreenClose)
}

/**
 * Wraps the pager state in rememberSaveable with PagerState.Saver, so the current page survives
 * configuration changes; the init lambda is used only when no saved state exists, so later changes
 * to the arguments do not rebuild a restored state.
 */
@Suppress("DEPRECATION")
@Composable
fun rememberPagerState(
    @androidx.annotation.IntRange(from = 0) pageCount: Int,
    @androidx.annotation.IntRange(from = 0) initialPage: Int = 0,
    @FloatRange(from = 0.0, to = 1.0) initialPageOffset: Float = 0f,
    @androidx.annotation.IntRange(from = 1) initialOffscreenLimit: Int = 1,
    infiniteLoop: Boolean = false,
): PagerState = rememberSaveable(
    saver = PagerState.Saver,
    init = remember(pageCount, initialPage, initialPageOffset, initialOffscreenLimit, infiniteLoop) {
        {
            PagerState(
                pageCount = pageCount,
                currentPage = initialPage,
                currentPageOffset = initialPageOffset,
                offscreenLimit = initialOffscreenLimit,
                infiniteLoop = infiniteLoop
            )
        }
    }
)

/**
 * Copies the first non-empty folder list, minus excluded names, into
 * welcomeScreenViewModel.folderData and then stops listening.
 */
@Suppress("DEPRECATION")
fun setFolderList(
    lifecycleOwner: LifecycleOwner,
    folderViewModel: FolderViewModel,
    welcomeScreenViewModel: WelcomeScreenViewModel
) {
    folderViewModel.folders.observe(lifecycleOwner) {

        // An empty list is skipped without removing the observer, so the code keeps waiting for a
        // list that has folders.
        if (it.isEmpty()) return@observe
        val folders = it.filterExcludedFolders(welcomeScreenViewModel.excludeFolderList)

        welcomeScreenViewModel.folderData = FolderSelectionData(
            folders = folders
        )

        // removeObservers detaches every observer this lifecycleOwner has on folders, not only
        // this lambda, so later folder updates no longer reach folderData.
        folderViewModel.folders.removeObservers(lifecycleOwner)
    }
}

/**
 * Keeps each folder whose fullname equals none of the excluded strings; matching is exact and
 * case-sensitive, order and duplicates are kept, and an empty exclude list returns every folder.
 * Example: fullnames INBOX and Spam with exclude list [Spam] give [INBOX].
 */
fun List<Folder>.filterExcludedFolders(excludeFolderList: List<String>): List<Folder> {
    return filter { folder ->
        !excludeFolderList.any { excludedFolder ->
            excludedFolder == folder.fullname
        }
    }
}

/**
 * Number of pages to advance from WELCOME_PAGE: 1 reaches CALENDAR_PAGE, 2 skips over it to
 * CONTACT_PAGE.
 */
fun calendarAvailable(calendarExistOnServer: Boolean): Int = if (calendarExistOnServer) 1 else 2
