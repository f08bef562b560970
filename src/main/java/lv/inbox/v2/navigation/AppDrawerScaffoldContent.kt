/*
 * Renders everything the app scaffold draws inside its inner padding: the routed screen content
 * first, then account-dependent dialogs and snackbars, then a full-size Box that stacks the bottom
 * bar, floating buttons, a language offer, bottom sheets, dialogs and an undo popup on top of the
 * content. The instance is a composable function of the scaffold padding, and every piece of
 * shared UI state comes in through the constructor as MutableState or State holders owned by the
 * caller. Callbacks set a flag such as showProfileBottomSheet, moveToSheetStateShow or showCamera
 * to true, and the matching block below draws its sheet while the flag holds. Dismiss lambdas set
 * the flag back to false. Children of the Box are drawn in source order, so later blocks sit above
 * earlier ones.
 */
package lv.inbox.v2.navigation

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.account.AccountBottomNavigationSheetLayout
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.login.model.STORAGE_PERCENT
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion
import lv.inbox.v2.messagelist.ui.screens.bottombar.MarkAsBottomNavigationSheet
import lv.inbox.v2.messagelist.ui.screens.bottombar.MoveToBottomNavigationSheet
import lv.inbox.v2.navigation.graph.getLanguageValue
import lv.inbox.v2.navigation.graph.isFirstLaunch
import lv.inbox.v2.overquota.OverQuotaDialogLayout
import lv.inbox.v2.prefs.PrefsViewModel
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.subscription.PurchaseViewModel
import lv.inbox.v2.subscription.SubscriptionDialog
import lv.inbox.v2.ui.components.BetaFeedbackDialogOncePerDay
import lv.inbox.v2.userdata.data.UserDataViewModel
import lv.inbox.v2.webdav.ui.UploadProgressBottomSheet
import lv.inbox.v2.webdav.viewmodel.BrowserState
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

/**
 * Scaffold content: screen content, primary bottom bar, FABs, sheets, dialogs and snackbars.
 */
@Suppress("UNUSED_PARAMETER", "NAME_SHADOWING")
internal class AppDrawerScaffoldContent(val content: @Composable ((Modifier, () -> Unit) -> Unit), val envelopeViewModel: EnvelopeListViewModel, val settingsViewModel: SettingsViewModel, val authenticationViewModel: AuthenticationViewModel, val showProfileBottomSheet: MutableState<Boolean>, val currentRoute: String?, val context: Context, val userQuotaViewModel: PrefsViewModel, val drawerState: DrawerState, val isEuDomain: Boolean, val isMailPlusUser: Boolean, val overQuotaDismissed: MutableState<Boolean>, val snackbarHostState: SnackbarHostState, val showSubscriptionDialog: MutableState<Boolean>, val selectedFolderForSync: State<String>, val isPrimaryBottomBarRoute: Boolean, val isEnteringPrimaryBottomBarRoute: Boolean, val showPrimaryBottomBar: Boolean, val hasActiveUploads: Boolean, val themeMode: String, val folderViewModel: FolderViewModel, val userDataViewModel: UserDataViewModel, val showCamera: MutableState<Boolean>, val showLogOutDialog: MutableState<Boolean>, val webDavViewModel: WebDavViewModel, val navController: NavHostController, val showUploadProgressSheet: MutableState<Boolean>, val markAsSheetStateShow: MutableState<Boolean>, val labelListState: State<LabelsListState>, val envelopeListState: State<EnvelopeListState>, val moveToSheetStateShow: MutableState<Boolean>, val coroutineScope: CoroutineScope, val labelsViewModel: LabelsViewModel, val accountSwitched: MutableState<Boolean>, val webDavState: State<BrowserState>, val activeAccountName: String?, val bulkDeleteSnackbarActive: MutableState<Boolean>, val bulkDeleteSnackbarJobHolder: BulkDeleteSnackbarJobHolder, val undoableBulkDeletions: MutableState<List<UndoableDeletion>>) : @Composable ((PaddingValues) -> Unit) {
    // The opt-in is needed because rememberModalBottomSheetState, used for the upload sheet, is an
    // experimental Material 3 API.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // The routed screen gets a modifier that applies the scaffold padding and fills the space,
        // plus a callback that only raises showProfileBottomSheet. The profile sheet itself is
        // drawn further down when that flag is true.
        content(
            Modifier.padding(innerPadding).fillMaxSize(),
            { showProfileBottomSheet.value = true })

        // The flow is collected as state, so each new error message recomposes this function and
        // restarts the LaunchedEffect keyed on it below.
        val errorState by envelopeViewModel.errorState.collectAsState()

        // This call sits before the account check, so it is composed even when no account is
        // signed in.
        ErrorDialogOncePerDay(envelopeViewModel = envelopeViewModel)
        // Both push settings are only forwarded to HomeSnackbars together with the
        // needToShowPushSnackBar reference.
        val pushNotificationEnabled by settingsViewModel.isPushNotifications.collectAsState()
        val pushNotificationSilentModeActive by settingsViewModel.isSilentMode.collectAsState()
        val account = authenticationViewModel.account

        // The error snackbar, quota dialog, update handler and home snackbars are composed only
        // when there is an account and a known route.
        if (account != null) {
            if (currentRoute != null) {
                // Only the home list route shows the beta feedback and change log dialogs; every
                // other route matches no branch.
                when (currentRoute) {
                    Screen.HomeListScreen.route -> {
                        BetaFeedbackDialogOncePerDay()
                        ChangeLogDialogOncePerVersion(context)
                    }
                }
                // The effect reruns only when errorState changes. An empty string shows nothing,
                // and a repeated identical message does not restart the effect.
                LaunchedEffect(errorState) {
                    if (errorState.isNotEmpty()) {
                        snackbarHostState.showSnackbar(
                            message = errorState,
                            duration = SnackbarDuration.Long
                        )
                    }
                }

                // Over-quota dialog on the home list when more than 95% of the quota is used
                val quotaResponse by userQuotaViewModel.quotaState.collectAsState()
                // A missing response or result counts as 0, so the dialog stays hidden until quota
                // data arrives. The check below is strict: a value equal to STORAGE_PERCENT does
                // not show it.
                val percentUsed = quotaResponse?.result?.percentUsed ?: 0
                // Hidden while the drawer is open or after it was dismissed
                if (currentRoute == Screen.HomeListScreen.route && percentUsed > STORAGE_PERCENT && !drawerState.isOpen && !overQuotaDismissed.value) {
                    // Dismissing writes to a state owned by the caller, so the dialog stays hidden
                    // for as long as that state lives. Upgrading only raises
                    // showSubscriptionDialog.
                    OverQuotaDialogLayout(
                        euDomain = isEuDomain,
                        mailPlus = isMailPlusUser,
                        percent = percentUsed,
                        quotaTotal = quotaResponse?.result?.quota,
                        onDismiss = { overQuotaDismissed.value = true },
                        onUpgrade = {
                            showSubscriptionDialog.value = true
                        }
                    )
                }

                // Shares the same snackbarHostState as the error and home snackbars, so their
                // messages queue on one host.
                InAppUpdateHandler(snackbarHostState = snackbarHostState)
                // Reading selectedFolderForSync.value here subscribes this composition to folder
                // changes, so the snackbars get the current folder name.
                HomeSnackbars(
                    snackbarHostState = snackbarHostState,
                    context = context,
                    currentRoute = currentRoute,
                    selectedFolderForSync = selectedFolderForSync.value,
                    isMailPlusUser = isMailPlusUser,
                    isEuDomain = isEuDomain,
                    isPushEnabled = pushNotificationEnabled,
                    isSilentMode = pushNotificationSilentModeActive,
                    needToShowPushSnackBar = ::needToShowPushSnackBar,
                    onOpenSubscription = {
                        showSubscriptionDialog.value = true
                    }
                )
            }
        }

        // The Box fills the padded area, and each child aligns itself. Anything declared later is
        // drawn above earlier children.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Primary bottom bar, animated only when not entering a primary route
            if (isPrimaryBottomBarRoute) {
                // When the route is being entered, both transitions are None, so the bar appears
                // or disappears in place. Otherwise it slides and fades.
                AnimatedVisibility(
                    visible = showPrimaryBottomBar,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    enter = if (isEnteringPrimaryBottomBarRoute) {
                        EnterTransition.None
                    } else {
                        // The offset lambda returns the full height, so the bar starts exactly one
                        // bar-height below its resting place and slides up over 160 ms while
                        // fading in over 120 ms.
                        slideInVertically(animationSpec = tween(durationMillis = 160)) { it } +
                            fadeIn(animationSpec = tween(durationMillis = 120))
                    },
                    exit = if (isEnteringPrimaryBottomBarRoute) {
                        ExitTransition.None
                    } else {
                        // The exit mirrors the entry, sliding down by its own height in 120 ms,
                        // with the fade finishing earlier at 90 ms.
                        slideOutVertically(animationSpec = tween(durationMillis = 120)) { it } +
                            fadeOut(animationSpec = tween(durationMillis = 90))
                    }
                ) {
                    // The bar content gets the theme mode and the nav controller it navigates
                    // with.
                    AppDrawerBottomBarContent(themeMode = themeMode, navController = navController)
                }
            }

            // WebDAV upload progress FAB, bottom-right
            if (hasActiveUploads && currentRoute == Screen.HomeListScreen.route) {
                // The 162 dp bottom padding puts this button directly above the compose button.
                // With the progress sheet hidden, that button's bottom edge is 16 + 90 = 106 dp
                // up, and a 56 dp FAB ends at 162 dp.
                FloatingActionButton(
                    onClick = { showUploadProgressSheet.value = true },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 162.dp),
                    shape = CircleShape,
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    content = {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            strokeWidth = 2.dp
                        )
                    }
                )
            }

            // Compose FAB only on the home list
            if (currentRoute == Screen.HomeListScreen.route) {

                // Check if showing outbox
                val inOutbox = selectedFolderForSync.value == "INBOX/outbox"
                // The state object is kept, not just its delegate, because SaveLanguageAction
                // receives it. It is remembered without keys, so it survives recompositions but
                // resets whenever the home-list branch leaves composition and comes back.
                val shouldShowState = remember { mutableStateOf(false) }
                var shouldShow by shouldShowState

                // The Column fills the Box and arranges from the bottom, so the compose button is
                // stacked above the language offer at the bottom-right. When the offer shows, the
                // button's bottom padding drops from 90 to 16 dp because the offer's own 100 dp
                // padding now keeps the stack raised.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 16.dp)
                        .align(Alignment.BottomEnd),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.End
                ) {
                    // Compose pencil, or outbox sync when the outbox is shown
                    FloatingActionButton(
                        // In the outbox the button sends the queued messages; elsewhere it opens
                        // compose.
                        onClick = rememberOutboxSendAction(inOutbox, context, navController),
                        shape = CircleShape,
                        containerColor = Color(0xFFCC0717),
                        modifier = Modifier
                            .padding(end = 16.dp, bottom = if (shouldShow) 16.dp else 90.dp)
                            .testTag(if (inOutbox) "home_outbox_sync_fab" else "home_compose_fab"),
                        content = { rememberOutboxSendIcon(inOutbox)() }
                    )

                    // Language change snackbar shown above the compose FAB after a delay
                    if (isFirstLaunch(context)) {
                        // Keyed on Unit, so the delay runs once each time this branch enters
                        // composition. After 2000 ms, setting shouldShow both moves the compose
                        // button and lets the offer be evaluated.
                        LaunchedEffect(Unit) {
                            delay(2000)
                            shouldShow = true
                        }

                        // A log-out leaves the list a moment without a current account: the
                        // offer waits for one. A web language with no app language offers nothing.
                        if (shouldShow && settingsViewModel.getAccount()?.let {
                                // With no account, ?.let gives null and == true turns it into
                                // false. Otherwise the account's language user data is mapped
                                // through getLanguageValue, and the offer proceeds only when the
                                // first key of that map is non-empty.
                                getLanguageValue(context, AccountManager.get(context).getUserData(it, "language")!!)
                                    .keys.first().isNotEmpty()
                            } == true) {
                            // The account manager and account are read again here, inside the
                            // branch that already checked them, to obtain the raw language value
                            // for display and saving.
                            val am = AccountManager.get(context)
                            // This requires "language" user data on the account; it is asserted
                            // non-null.
                            val account = settingsViewModel.getAccount()!!
                            // The raw user-data string is used twice: to derive the display name
                            // and as the value handed to SaveLanguageAction.
                            val languageValue = am.getUserData(account, "language")
                            // stringResource is composable, so both texts are resolved here during
                            // composition rather than inside the click lambda, where it cannot be
                            // called.
                            val changeToText = stringResource(R.string.change_language_to)
                            val okText = stringResource(R.string.ok)
                            // Takes the value of the first map entry, the same entry whose key was
                            // tested above. The text shows the localized change-to phrase followed
                            // by this name.
                            val appLanguage = getLanguageValue(
                                context,
                                languageValue!!
                            ).entries.iterator().next().value
                            // Modifier order matters: the first padding is an outer margin outside
                            // the dark rounded background, and the second is inner spacing between
                            // that background and the row.
                            Box(
                                modifier = Modifier
                                    .padding(start = 16.dp, end = 16.dp, bottom = 100.dp)
                                    .background(Color(0xFF323232), RoundedCornerShape(8.dp))
                                    .padding(horizontal = 16.dp, vertical = 12.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Row(
                                    modifier = Modifier,
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The weight gives the message all width left after the spacer
                                    // and OK label, so long text wraps instead of pushing OK off
                                    // the row.
                                    Text(
                                        text = "$changeToText $appLanguage",
                                        color = Color.White,
                                        fontSize = 14.sp,
                                        modifier = Modifier.weight(1f)
                                    )
                                    // Keeps at least 12 dp between the wrapped message and the OK
                                    // label.
                                    Spacer(modifier = Modifier.width(12.dp))
                                    // The action object is built and invoked in one step on each
                                    // click, with the raw language value and the shared show
                                    // state.
                                    Text(
                                        text = okText,
                                        color = Color(0xFFCC0717),
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier
                                            .testTag("home_language_snackbar_ok")
                                            .clickable {
                                            // User confirmed the language change
                                            SaveLanguageAction(settingsViewModel, languageValue, context, shouldShowState)()
                                            // Setting the flag after the action hides the offer
                                            // whatever the action did, and restores the compose
                                            // button's 90 dp padding.
                                            shouldShow = false
                                        }
                                    )
                                }
                            }

                            // Hide the snackbar again after a while
                            LaunchedEffect(Unit) {
                                // The timer starts when the offer first enters composition, about
                                // two seconds after the branch appears, so the offer lasts about
                                // five seconds. The Unit-keyed delay above does not run again, so
                                // the offer stays away until the branch is recomposed from
                                // scratch.
                                delay(5000)
                                shouldShow = false
                            }
                        }
                    }
                }
            }

            // Both action objects receive the State holders rather than their values, so they can
            // read the list and folder current when an item is tapped. Dismissing only lowers the
            // flag.
            if (markAsSheetStateShow.value) {
                MarkAsBottomNavigationSheet(
                    themeMode,
                    MessageFlagAction(envelopeViewModel, envelopeListState, selectedFolderForSync),
                    labelListState.value.labelList,
                    LabelFlagAction(envelopeViewModel, envelopeListState, selectedFolderForSync),
                    { markAsSheetStateShow.value = false },
                    false,
                    false
                )
            }

            // The subscription dialog that showSubscriptionDialog opens is drawn by
            // AppDrawerScaffoldContainer.

            if (moveToSheetStateShow.value) {
                // The default locale is passed to the sheet along with the candidate folders.
                val locale = Locale.getDefault()
                // The folder currently shown is filtered out by comparing each fullname to the
                // selected folder. For example, while INBOX/outbox is open, that entry is not
                // offered as a target.
                val folders = folderViewModel.folderListState.value.folderList.filter { folder ->
                    folder.fullname != selectedFolderForSync.value
                }
                // The move runs through MoveToFolderAction, which gets the caller's coroutine
                // scope together with the view model and state holders.
                MoveToBottomNavigationSheet(
                    themeMode,
                    locale,
                    folders,
                    MoveToFolderAction(coroutineScope, envelopeViewModel, context, envelopeListState, selectedFolderForSync),
                    { moveToSheetStateShow.value = false }
                )
            }

            if (showProfileBottomSheet.value) {
                // Closing the sheet removes this branch from composition, so every reopening
                // restarts the effect and reloads the quota shown in the sheet.
                LaunchedEffect(Unit) {
                    userQuotaViewModel.loadQuota()
                }
                // Arguments are positional. After the data sources come, in order: dismiss, add
                // account, open camera, switch account, refresh, log out, open subscription, and
                // upload a picked avatar.
                AccountBottomNavigationSheetLayout(
                    userDataViewModel,
                    userQuotaViewModel,
                    themeMode,
                    folderViewModel,
                    envelopeListState.value,
                    { showProfileBottomSheet.value = false },
                    AddNewAccount(authenticationViewModel, navController, showProfileBottomSheet),
                    { showCamera.value = true },
                    { selectedAccount ->
                        showProfileBottomSheet.value = false
                        // The sheet is closed before switching, and the nav controller then moves
                        // to the home list for the newly selected account.
                        SwitchAccount(envelopeViewModel, context, labelsViewModel, folderViewModel, userQuotaViewModel, selectedFolderForSync)(selectedAccount)
                        navController.navigate(Screen.HomeListScreen.route)
                    },
                    {
                        // A refresh reloads folders, labels and quota, then refreshes the envelope
                        // list for whichever folder is currently selected.
                        folderViewModel.reloadFoldersForCurrentAccount()
                        labelsViewModel.getLabelsFromServer()
                        userQuotaViewModel.loadQuota()
                        envelopeViewModel.onTriggerEnvelopeEvents(EnvelopeListEvents.refresh, selectedFolderForSync.value)
                    },
                    { showLogOutDialog.value = true },
                    { showSubscriptionDialog.value = true },
                    UploadPickedAvatar(userDataViewModel, context, authenticationViewModel)
                )
            }

            // Both the upload and close actions receive showCamera, so either path can lower the
            // flag and remove the camera from composition.
            if (showCamera.value) {
                CameraShow(
                    UploadCapturedAvatar(userDataViewModel, context, authenticationViewModel, showCamera),
                    CloseCamera(showCamera)
                )
            }

            if (showLogOutDialog.value) {
                // The dialog is wrapped in the app theme for the current theme mode.
                // LogOutDialogContent returns a composable that is invoked immediately.
                JetPackComposeTheme(themeMode) {
                    LogOutDialogContent(showLogOutDialog, authenticationViewModel, accountSwitched)()
                }
            }

            // After a log-out the next account is switched to as the profile sheet does; with none
            // left the login opens as at a fresh start.
            LaunchedEffect(authenticationViewModel.isLogout.value) {
                // The effect restarts on every change of the flag. Resetting it to false at the
                // start means the restart caused by that reset exits at this check, so each
                // log-out is handled once.
                if (!authenticationViewModel.isLogout.value) return@LaunchedEffect
                authenticationViewModel.isLogout.value = false
                // With no next account, the login screen opens and popUpTo(0) with inclusive
                // clears the whole back stack, so back cannot return to the signed-out screens.
                authenticationViewModel.nextAccountAfterLogout?.let {
                    SwitchAccount(envelopeViewModel, context, labelsViewModel, folderViewModel, userQuotaViewModel, selectedFolderForSync)(it)
                } ?: navController.navigate(Screen.AuthenticationScreen.route) { popUpTo(0) { inclusive = true } }
            }

            // WebDAV upload progress bottom sheet, limited to uploads of the active account
            val webDavBrowserState = webDavState.value
            // For example, with active account b, an upload tagged a is hidden, while untagged
            // uploads always pass. If activeAccountName is null, only untagged uploads remain.
            val activeAccountUploads = webDavBrowserState.uploadStates.filter { uploadState ->
                // Uploads without an account name are shown for every account
                uploadState.accountName == null || uploadState.accountName == activeAccountName
            }
            // The flag is not cleared when the filtered list becomes empty. The sheet therefore
            // hides while nothing matches and comes back on its own when new uploads for this
            // account arrive.
            if (showUploadProgressSheet.value && activeAccountUploads.isNotEmpty()) {
                // The sheet state is created inside the branch, so each appearance starts from a
                // fresh state.
                val sheetState = rememberModalBottomSheetState()
                // Callbacks in order: dismiss, cancel by upload id, retry, remove one upload
                // state, and clear all completed uploads.
                UploadProgressBottomSheet(
                    sheetState,
                    activeAccountUploads,
                    { showUploadProgressSheet.value = false },
                    { upload -> CancelUploadFunction(webDavViewModel)(upload.id) },
                    RetryUploadFunction(webDavViewModel),
                    { upload -> webDavViewModel.removeUploadState(upload.id) },
                    { webDavViewModel.clearCompletedUploads() }
                )
            }

            // Bulk deletion snackbar with undo, placed above the bottom bar and navigation bar
            if (bulkDeleteSnackbarActive.value) {
                // The popup offset is in pixels, so the current density is needed to convert the
                // dp total.
                val density = LocalDensity.current
                val navBarHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                // The popup sits 140 dp plus the navigation-bar inset above the bottom. For
                // example, a 48 dp inset gives 188 dp, which roundToPx turns into 517 px at
                // density 2.75.
                val totalOffset = 140.dp + navBarHeight
                val offset = with(density) { totalOffset.roundToPx() }

                // The negative y offset lifts the popup from its bottom-center anchor. Being
                // non-focusable, it does not take focus from the screen beneath.
                Popup(
                    alignment = Alignment.BottomCenter,
                    offset = IntOffset(0, -offset),
                    properties = PopupProperties(
                        focusable = false
                    )
                ) {
                    // The factory receives the job holder, the list of undoable deletions and the
                    // active flag, and its returned composable is invoked immediately inside the
                    // popup.
                    rememberAppDrawerDeletedSnackbar(
                        context = context,
                        bulkDeleteSnackbarJobHolder = bulkDeleteSnackbarJobHolder,
                        envelopeViewModel = envelopeViewModel,
                        undoableBulkDeletions = undoableBulkDeletions,
                        bulkDeleteSnackbarActive = bulkDeleteSnackbarActive
                    )()
                }
            }
        }
    }
}
