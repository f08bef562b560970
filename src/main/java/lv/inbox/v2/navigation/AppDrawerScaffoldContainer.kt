/*
 * Wraps the app's navigation content in a drawer and a Material Scaffold, except on welcome
 * routes, where the content is shown bare. The container reads state from many ViewModels and
 * passes it, mostly as State holders, to AppDrawer, the bottom bar and the Scaffold body. It also
 * decides when the bottom bar shows, from the route and from nested scroll. It keeps the
 * bulk-delete snackbar, the ringtone picker, first-load and account-switch refreshes, and back
 * handling for the drawer and message selection. The remaining top-level functions are
 * self-contained helpers: a 412 error dialog shown at most daily, in-app updates, a subscription
 * entry with a browser fallback, a throttled push-notification snackbar, camera capture, a
 * changelog shown once per version, and opening notification settings.
 */
package lv.inbox.v2.navigation

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.FabPosition
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.changelog.ChangeLogDialog
import lv.inbox.v2.changelog.ChangeLogHelper
import lv.inbox.v2.changelog.ChangeLogParser
import lv.inbox.v2.deleteaccount.AccountDeleteModelView
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.filepicker.ui.requestPermission
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.ALL_LABELS
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion
import lv.inbox.v2.messagelist.ui.screens.getDefaultLabels
import lv.inbox.v2.prefs.PrefsViewModel
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.subscription.PurchaseViewModel
import lv.inbox.v2.subscription.SubscriptionDialog
import lv.inbox.v2.userdata.data.UserDataViewModel
import lv.inbox.v2.webdav.data.UploadStatus
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Used as both the SharedPreferences file name and the key inside it that holds the last time the
 * push snackbar was allowed.
 */
private const val NEED_TO_SHOW_PUSH_SNACKBAR = "NEED_TO_SHOW_PUSH_SNACKBAR"
/**
 * Interval between push snackbar prompts, turned into milliseconds by needToShowPushSnackBar; 7
 * days is 604,800,000 ms.
 */
private const val PUSH_SNACKBAR_DAYS = 7L


/**
 * A null route is never in this set, so the full scaffold is drawn while the back stack has no
 * destination yet.
 */
private val welcomeScreenRoutes = setOf(
    Screen.WelcomeScreen.route,
    Screen.CalendarSyncScreen.route,
    Screen.ContactSyncScreen.route,
    Screen.NotificationsScreen.route,
    Screen.ContactImportScreen.route
)

/**
 * Container that collects the ViewModel state and passes it to AppDrawer.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun AppDrawerScaffoldContainer(
    navController: NavHostController,
    themeMode: String,
    permissionViewModel: PermissionViewModel,
    settingsViewModel: SettingsViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    drawerState: DrawerState,
    webDavViewModel: WebDavViewModel,
    content: @Composable (Modifier, () -> Unit) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Delegated state, so every navigation change recomposes the container and recomputes all
    // route-derived flags below.
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentBackStackEntry?.destination?.route

    val isWelcomeScreen = currentRoute in welcomeScreenRoutes

    // Welcome screens are shown without the drawer scaffold
    if (isWelcomeScreen) {
        // Returning here means nothing after this point is composed on welcome routes, so the
        // ViewModel lookups, effects and remembered flags below leave the composition and start
        // fresh when the user moves on.
        content(Modifier.fillMaxSize()) { }
        return
    }

    // The drawer swipe gesture is disabled on the news and files screens unless the drawer is already open
    val shouldEnableDrawerGesture = (currentRoute != Screen.NewsScreen.route &&
            currentRoute != Screen.FilesScreen.route) || drawerState.isOpen

    val userDataViewModel: UserDataViewModel = hiltViewModel()
    val labelListViewModel: LabelsViewModel = hiltViewModel()
    val folderViewModel: FolderViewModel = hiltViewModel()
    val authenticationViewModel: AuthenticationViewModel = hiltViewModel()
    val accountDeleteModelView: AccountDeleteModelView = hiltViewModel()
    val prefsViewModel: PrefsViewModel = hiltViewModel()

    // Several values are kept as State objects rather than delegated, because the holders
    // themselves are passed to the bottom bar and body, which read the current value on their own.
    val labelsListState = labelListViewModel.labelsListState.collectAsState()
    val savedLabelSelected = labelListViewModel.selectedLabel.collectAsState().value
    val envelopeListStateHolder = envelopeViewModel.envelopeListState.collectAsState()
    val envelopeListState by envelopeListStateHolder
    val selectedFolderForSyncHolder = folderViewModel.activeFolder.collectAsState()
    val selectedFolderForSync by selectedFolderForSyncHolder

    // Saveable flags survive configuration changes and state restoration, while the plain remember
    // flags further down reset to false when the activity is recreated.
    val overQuotaDismissedState = rememberSaveable { mutableStateOf(false) }
    var overQuotaDismissed by overQuotaDismissedState
    val showCameraState = rememberSaveable { mutableStateOf(false) }
    var showCamera by showCameraState
    val showLogOutDialogState = rememberSaveable { mutableStateOf(false) }
    var showLogOutDialog by showLogOutDialogState

    val showProfileBottomSheetState = remember { mutableStateOf(false) }
    var showProfileBottomSheet by showProfileBottomSheetState
    var displayGosAttachmentDialog by remember { mutableStateOf(false) }
    val showSubscriptionDialogState = rememberSaveable { mutableStateOf(false) }
    var showSubscriptionDialog by showSubscriptionDialogState
    val markAsSheetStateShowState = remember { mutableStateOf(false) }
    var markAsSheetStateShow by markAsSheetStateShowState
    val moveToSheetStateShowState = remember { mutableStateOf(false) }
    var moveToSheetStateShow by moveToSheetStateShowState
    // Written by the nested scroll connection and by the route effect; read only on main screens
    // through shouldShowBottomBar.
    var isBottomBarVisible by remember { mutableStateOf(true) }

    // Route of the previous composition, used to detect entering a main screen
    var lastRoute by remember { mutableStateOf(currentRoute) }

    val isMainScreen = currentRoute == Screen.HomeListScreen.route || currentRoute == Screen.NewsScreen.route
    val navigatingToMainScreen = isMainScreen && lastRoute != currentRoute
    // Example: when leaving a message view for the home list with isBottomBarVisible false,
    // lastRoute still holds the message route in that composition. navigatingToMainScreen is then
    // true and the bar shows at once; the route effect then sets isBottomBarVisible so it stays
    // shown.
    val shouldShowBottomBar = isMainScreen && (navigatingToMainScreen || isBottomBarVisible)

    // SideEffect runs after each committed composition, so lastRoute always lags one composition
    // behind currentRoute; writing it triggers one more recomposition in which
    // navigatingToMainScreen becomes false.
    SideEffect { lastRoute = currentRoute }

    val showUploadProgressSheetState = remember { mutableStateOf(false) }
    var showUploadProgressSheet by showUploadProgressSheetState
    // Shared with the bottom bar and the body; the dismiss lambda below empties it.
    val undoableBulkDeletionsState = remember { mutableStateOf<List<UndoableDeletion>>(emptyList()) }
    var undoableBulkDeletions by undoableBulkDeletionsState
    val bulkDeleteSnackbarActiveState = remember { mutableStateOf(false) }
    var bulkDeleteSnackbarActive by bulkDeleteSnackbarActiveState

    val selectedLabelName = remember(savedLabelSelected, labelsListState.value.labelList, context) {
        if (savedLabelSelected != ALL_LABELS) {
            val defaultLabels = getDefaultLabels(context)
            (defaultLabels + labelsListState.value.labelList).firstOrNull {
                it._id == savedLabelSelected
            }?.labelName
        } else null
    }

    // Remembered once, so the bottom bar, the body and the dismiss lambda all see the same holder
    // and its job across recompositions.
    val bulkDeleteSnackbarJobHolder = remember { BulkDeleteSnackbarJobHolder() }

    val webDavStateHolder = webDavViewModel.state.collectAsState()
    val webDavState by webDavStateHolder
    // Null when no account is active; then only uploads with a null account name count as active.
    // Example: a FAILED upload tagged with another account is ignored, while a PENDING one with no
    // account counts.
    val activeAccountName = envelopeListState.activeAccount?.name

    // Uploads of the active account (or without an account) that are still pending, running or failed
    val hasActiveUploads = webDavState.uploadStates.any { uploadState ->
        (uploadState.accountName == null || uploadState.accountName == activeAccountName) &&
                (uploadState.status == UploadStatus.PENDING ||
                        uploadState.status == UploadStatus.UPLOADING ||
                        uploadState.status == UploadStatus.FAILED)
    }

    // Builds upload state trace messages
    LaunchedEffect(webDavState.uploadStates) {
        "uploadStates changed: ${webDavState.uploadStates.size} items"
        webDavState.uploadStates.forEach { uploadState ->
            "  - ${uploadState.fileName}: ${uploadState.status} (${(uploadState.progress * 100).toInt()}%)"
        }
        "hasActiveUploads = $hasActiveUploads"
    }

    LaunchedEffect(hasActiveUploads) {
        "====> hasActiveUploads changed to: $hasActiveUploads"
        "====> uploadStates.size: ${webDavState.uploadStates.size}"
    }

    // Nothing is saved when the picker is cancelled; on OK the picked URI, or an empty string when
    // none is returned, replaces the stored tone.
    val ringtonePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val pickedUri = result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            if (pickedUri != null) {
                // Throws when the URI offers no persistable grant; that case is only logged and
                // the URI string is still saved below.
                try {
                    context.contentResolver.takePersistableUriPermission(
                        pickedUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                } catch (e: Exception) {
                    Log.w("AppDrawerScaffold", "Failed to persist ringtone URI", e)
                }
            }
            // The picker below is opened with the silent option, and choosing it returns no URI;
            // that is stored as an empty string, which onToneClick later treats as having no
            // existing tone.
            settingsViewModel.saveNotificationTone(pickedUri?.toString() ?: "")
        }
    }

    // Does nothing unless a bulk-delete snackbar is active, so repeated calls are harmless.
    // Otherwise it cancels the stored job and clears the pending deletions and the active flag.
    val dismissBulkDeleteSnackbar = {
        if (bulkDeleteSnackbarActive) {
            bulkDeleteSnackbarJobHolder.job?.cancel()
            bulkDeleteSnackbarJobHolder.job = null
            undoableBulkDeletions = emptyList()
            bulkDeleteSnackbarActive = false
        }
    }

    // Dismiss the bulk delete snackbar as soon as the screen is stopped
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer moves if the owner changes, and onDispose
    // removes it to keep the lifecycle from holding this composition. The captured lambda reads
    // the flags through their State objects, so an older copy still sees current values.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                dismissBulkDeleteSnackbar()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Re-runs on every route change. Routes with the message_view prefix drop any pending
    // bulk-delete snackbar and reset the bar flag, and main screens also reset it so a bar hidden
    // by scrolling comes back.
    LaunchedEffect(currentRoute) {
        if (currentRoute?.startsWith("message_view") == true) {
            dismissBulkDeleteSnackbar()
            isBottomBarVisible = true
        }

        if (isMainScreen) {
            isBottomBarVisible = true
        }
    }

    // Background initialization on first composition
    LaunchedEffect(Unit) {
        // withContext suspends the effect until startDrawerInitialLoads returns, so the refreshes
        // below start only after it finishes.
        withContext(Dispatchers.IO) {
            startDrawerInitialLoads(
                authenticationViewModel, userDataViewModel, context, labelListViewModel,
                folderViewModel, prefsViewModel, webDavViewModel, envelopeViewModel
            )
        }

        // Refreshes the account state twice, 1000 ms apart, in a separate IO scope that is not
        // cancelled with this effect.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                userDataViewModel.refreshActiveAccountState()

                delay(1000)
                userDataViewModel.refreshActiveAccountState()
            } catch (e: Exception) {
            }
        }
    }

    // Reload folders and account state when the active account changes
    LaunchedEffect(envelopeListState.activeAccount?.name) {
        // Keyed on the account name only; a null account skips the reload.
        if (envelopeListState.activeAccount != null) {
            folderViewModel.reloadFoldersForCurrentAccount()
            userDataViewModel.refreshActiveAccountState()
        }
    }

    val accountSwitchedState = remember { mutableStateOf(false) }
    var accountSwitched by accountSwitchedState

    // The body sets accountSwitched through the shared State. This effect refreshes and reloads
    // drawer data, then resets the flag; that reset re-runs the effect with false, which does
    // nothing, and leaves it ready for the next switch.
    LaunchedEffect(accountSwitched) {
        if (accountSwitched) {
            userDataViewModel.refreshActiveAccountState()
            CoroutineScope(Dispatchers.IO).launch {
                loadDrawerData(userDataViewModel, context, labelListViewModel, folderViewModel, authenticationViewModel, prefsViewModel)
            }
            accountSwitched = false
        }
    }

    // The purchase ViewModel is obtained only while the dialog is shown. On dismiss, the account
    // state is refreshed so Mail Plus status changes reach isPlusUserState.
    if (showSubscriptionDialog) {
        val purchaseViewModel: PurchaseViewModel = hiltViewModel()
        JetPackComposeTheme(themeMode) {
            SubscriptionDialog(
                purchaseViewModel,
                {
                    showSubscriptionDialog = false
                    userDataViewModel.refreshActiveAccountState()
                }
            )
        }
    }

    val activeAccountUiState by userDataViewModel.activeAccountUiState.collectAsState()

    val isPlusUserState = activeAccountUiState.isMailPlusUser
    val isEuDomain = activeAccountUiState.isEuDomain
    // One host instance serves both the Scaffold's SnackbarHost and the snackbars raised inside
    // the body.
    val snackbarHostState = remember { SnackbarHostState() }

    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // Each change of the drawer's open state removes the old callback and registers a new one,
    // enabled only while the drawer is open. A callback added later runs before earlier ones in
    // the dispatcher, so an open drawer takes the back press before navigation does.
    DisposableEffect(drawerState.isOpen) {
        val isDrawerOpen = drawerState.isOpen

        val callback = object : androidx.activity.OnBackPressedCallback(isDrawerOpen) {
            override fun handleOnBackPressed() {
                // If drawer is open, close it instead of popping from navigation
                coroutineScope.launch {
                    drawerState.close()
                }
            }
        }

        // With no dispatcher owner in scope, no callback is registered and back presses follow the
        // default handling.
        backDispatcher?.addCallback(callback)


        onDispose {
            callback.remove()
        }
    }

    // Handle selection mode back button
    BackHandler(enabled = !drawerState.isOpen && envelopeListState.selectedEnvelopesUidList.isNotEmpty()) {
        // Enabled only while the drawer is closed, so closing the drawer comes before leaving
        // selection mode; a back press with selected messages clears the selection instead of
        // navigating.
        envelopeViewModel.cleanSelectedMessageList()
    }

    val attachmentViewModel: AttachmentViewModel = hiltViewModel()

    val currentLocale = Locale.getDefault()

    // Inside, the Scaffold consumes the system bar insets so nested content does not apply them
    // again, and pads its top by 70% of the status bar height; for example, 24dp gives 16.8dp.
    AppDrawer(
        navController = navController,
        themeMode = themeMode,
        gesturesEnabled = shouldEnableDrawerGesture,
        locale = currentLocale,
        drawerState = drawerState,
        envelopeListViewModel = envelopeViewModel,
        folderViewModel = folderViewModel,
        labelListVieModel = labelListViewModel,
        settingsViewModel = settingsViewModel,
        attachmentViewModel = attachmentViewModel,
        accountDeleteViewModel = accountDeleteModelView,
        permissionViewModel = permissionViewModel,
        onToneClick = {
            // Sync latest persisted channel ringtone URI so the picker opens with the
            // currently selected system sound
            settingsViewModel.syncNotificationToneFromChannel()

            val channelUri = settingsViewModel.channelNotificationToneUri
            val savedUriString = settingsViewModel.getNotificationTone.value

            val existingUri = channelUri
                ?: if (savedUriString.isEmpty()) null else {
                    // A channel URI takes priority over the saved string, an empty saved string
                    // gives null, and an unparsable one falls back to the default notification
                    // sound.
                    try { savedUriString.toUri() } catch (e: Exception) { RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) }
                }

            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri)
            }
            ringtonePickerLauncher.launch(intent)
        },
        onMailPlusClick = {
            handleSubscriptionClick(context) { showSubscriptionDialog = true }
        },
        content = {
            Scaffold(
                modifier = Modifier
                    .consumeWindowInsets(WindowInsets.systemBars)
                    .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() * 0.7f)
                    .nestedScroll(object : NestedScrollConnection {
                        // Hides the bottom bar while scrolling down and shows it while scrolling up
                        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                            // Only main screens react to scrolling; a zero vertical delta leaves
                            // the flag unchanged.
                            if (isMainScreen) {
                                if (available.y < 0f) {
                                    isBottomBarVisible = false
                                } else if (available.y > 0f) {
                                    isBottomBarVisible = true
                                }
                            }
                            // Consumes nothing, so the child still receives the whole scroll; the
                            // connection only watches the direction.
                            return Offset.Zero
                        }
                    }),
                bottomBar = { MessageOptionsContent(
                    currentRoute, themeMode, envelopeListStateHolder, selectedFolderForSyncHolder,
                    coroutineScope, moveToSheetStateShowState, markAsSheetStateShowState,
                    envelopeViewModel, context, bulkDeleteSnackbarJobHolder,
                    undoableBulkDeletionsState, bulkDeleteSnackbarActiveState
                )() },
                snackbarHost = { SnackbarHost(snackbarHostState) },
                floatingActionButtonPosition = FabPosition.End,
                containerColor = MaterialTheme.colorScheme.background,
                content = { padding -> AppDrawerScaffoldContent(
                    content, envelopeViewModel, settingsViewModel, authenticationViewModel,
                    showProfileBottomSheetState, currentRoute, context, prefsViewModel, drawerState,
                    isEuDomain, isPlusUserState, overQuotaDismissedState, snackbarHostState,
                    showSubscriptionDialogState, selectedFolderForSyncHolder, isMainScreen,
                    navigatingToMainScreen, shouldShowBottomBar, hasActiveUploads, themeMode,
                    folderViewModel, userDataViewModel, showCameraState, showLogOutDialogState,
                    webDavViewModel, navController, showUploadProgressSheetState,
                    markAsSheetStateShowState, labelsListState, envelopeListStateHolder,
                    moveToSheetStateShowState, coroutineScope, labelListViewModel,
                    accountSwitchedState, webDavStateHolder, activeAccountName,
                    bulkDeleteSnackbarActiveState, bulkDeleteSnackbarJobHolder,
                    undoableBulkDeletionsState
                )(padding) }
            )
        }
    )
}

/**
 * The dialog flag uses remember, not rememberSaveable, so it is not restored after the activity is
 * recreated; the stored timestamp still blocks a repeat the same day.
 */
@Composable
fun ErrorDialogOncePerDay(envelopeViewModel: EnvelopeListViewModel) {
    val context = LocalContext.current
    val prefs = remember {
        context.getSharedPreferences("dialog_prefs", Context.MODE_PRIVATE)
    }

    val hasError412 by envelopeViewModel.hasError412.collectAsState()
    val (showDialog, setShowDialog) = remember { mutableStateOf(false) }

    // Shows the dialog for an HTTP 412 error at most once a day
    LaunchedEffect(hasError412) {
        // Keyed on the flag, so the check runs only when the error flag changes and it is true;
        // staying true across recompositions does not show the dialog again.
        if (hasError412) {
            val lastShown = prefs.getLong("error412_last_shown", 0L)
            val now = System.currentTimeMillis()

            // 24 * 60 * 60 * 1000 is 86,400,000 ms. Example: a dialog shown at time t blocks
            // another error at t + 23 h, but not one at t + 25 h. With no stored time the default
            // 0 always passes.
            if (now - lastShown > 24L * 60 * 60 * 1000) {
                setShowDialog(true)
                // The time is stored when the dialog opens, not when it is dismissed; apply writes
                // in the background.
                prefs.edit().putLong("error412_last_shown", now).apply()
            }
        }
    }

    if (showDialog) {
        val colors = LocalAppCustomResources.current
        val dialogColor = Color(colors.dialogBackGround)
        AlertDialog(
            onDismissRequest = { setShowDialog(false) },
            confirmButton = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The button only closes the dialog, the same as dismissing it.
                    TextButton(
                        onClick = { setShowDialog(false) },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(
                            text = stringResource(R.string.try_again),
                            modifier = Modifier.padding(bottom = 11.dp)
                        )
                    }
                }
            },
            title = {
                Text(
                    text = stringResource(R.string.somethings_wrong)
                )
            },
            text = {
                Text(
                    text = stringResource(R.string.somethings_wrong_description)
                )
            },
            containerColor = dialogColor
        )
    }
}

@Composable
fun InAppUpdateHandler(
    snackbarHostState: SnackbarHostState,
    useFlexibleUpdate: Boolean = true
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the listener and the update check both use the same manager.
    val updateManager = remember { AppUpdateManagerFactory.create(context) }

    // Offer a restart once a flexible update has been downloaded
    DisposableEffect(Unit) {
        // A DOWNLOADED state only arrives for flexible updates. Taking the snackbar action calls
        // completeUpdate, which installs the update and restarts the app; dismissing it leaves the
        // download pending.
        val listener = InstallStateUpdatedListener { installState ->
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                scope.launch {
                    val result = snackbarHostState.showSnackbar(
                        message = "",
                        actionLabel = "–ü–µ—Ä–µ–∑–∞–≥—Ä—É–∑–∏—Ç—å",
                        withDismissAction = false,
                        duration = SnackbarDuration.Long
                    )
                    if (result == SnackbarResult.ActionPerformed) {
                        updateManager.completeUpdate()
                    }
                }
            }
        }
        updateManager.registerListener(listener)
        onDispose { updateManager.unregisterListener(listener) }
    }

    // Check for an update and start the matching update flow; failures are ignored
    LaunchedEffect(Unit) {
        runCatching {
            val info = updateManager.requestAppUpdateInfo()
            // Update flows need an Activity; with none in the context chain the check ends without
            // starting any flow.
            val activity = context.findActivityOrNull() ?: return@LaunchedEffect
            when (info.updateAvailability()) {
                UpdateAvailability.UPDATE_AVAILABLE -> {
                    val updateType = when {
                        // Flexible is picked only when the caller allows it and Play reports it as
                        // allowed; otherwise immediate is used if allowed, and if neither is
                        // allowed no flow starts.
                        useFlexibleUpdate && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> AppUpdateType.FLEXIBLE
                        info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> AppUpdateType.IMMEDIATE
                        else -> null
                    }
                    updateType?.let { updateManager.startUpdateFlowForResult(info, it, activity, 1001) }
                }
                // Resumes an immediate update that is already in progress, regardless of
                // useFlexibleUpdate.
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ->
                    updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 1001)
                else -> Unit
            }
        }
    }
}

internal fun handleSubscriptionClick(context: Context, onShowDialog: () -> Unit) {
    // Only a SUCCESS result counts as available; any other status, such as missing or outdated
    // services, takes the browser path.
    val availability = GoogleApiAvailability.getInstance()
    val hasPlayServices = availability.isGooglePlayServicesAvailable(context) ==
            ConnectionResult.SUCCESS

    if (hasPlayServices) {
        onShowDialog()
    } else {
        // Without Google Play services the subscription is opened in the browser
        try {
            val intent = Intent(Intent.ACTION_VIEW, "https://billing.example/premium/mail".toUri()).apply {
                // Starting an activity from a non-Activity context needs a new task, so the flag
                // is added only in that case.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Covers cases such as no app being able to handle the view intent; the click then has
            // no visible effect.
            Log.e("AppDrawerScaffold", "Failed to open subscription URL", e)
        }
    }
}

// Returns true at most once every PUSH_SNACKBAR_DAYS days; the first call only stores the time
internal fun needToShowPushSnackBar(context: Context): Boolean {
    // Both the preferences file and its single key use the same constant name.
    val sharedPrefs = context.getSharedPreferences(NEED_TO_SHOW_PUSH_SNACKBAR, Context.MODE_PRIVATE)
    val currentTime = System.currentTimeMillis()
    val lastTime = sharedPrefs.getLong(NEED_TO_SHOW_PUSH_SNACKBAR, 0L)
    var result = false

    // With no stored time, the first call only records the current time and returns false, so the
    // first prompt comes one full interval later.
    if (lastTime == 0L) {
        sharedPrefs.edit { putLong(NEED_TO_SHOW_PUSH_SNACKBAR, currentTime) }
    } else {
        val daysMillis = TimeUnit.DAYS.toMillis(PUSH_SNACKBAR_DAYS)
        // Example: stored day 0 at 00:00; at day 7 plus 1 ms this is true and the timestamp
        // resets, while at exactly 7 days it is false because the comparison is strict.
        result = lastTime < currentTime - daysMillis
        if (result) {
            sharedPrefs.edit { putLong(NEED_TO_SHOW_PUSH_SNACKBAR, currentTime) }
        }
    }
    return result
}

/**
 * Follows baseContext through ContextWrapper layers until a context is not a wrapper, and returns
 * the first Activity met or null.
 */
private fun Context.findActivityOrNull(): Activity? =
    generateSequence(this) { (it as? ContextWrapper)?.baseContext }
        .filterIsInstance<Activity>()
        .firstOrNull()

/**
 * Shows the "push notifications disabled" snackbar on the home list screen.
 */
@Composable
fun HomeSnackbars(
    snackbarHostState: SnackbarHostState,
    context: Context,
    currentRoute: String,
    selectedFolderForSync: String,
    isMailPlusUser: Boolean,
    isEuDomain: Boolean,
    isPushEnabled: Boolean,
    isSilentMode: Boolean,
    needToShowPushSnackBar: (Context) -> Boolean,
    onOpenSubscription: () -> Unit
) {
    // Any key change restarts the check, and a restart cancels a snackbar still waiting in
    // showSnackbar. The cheap conditions are tested first, so the throttle, which writes its
    // timestamp, is used only when the snackbar could actually be shown.
    LaunchedEffect(selectedFolderForSync, isMailPlusUser, isEuDomain, isPushEnabled, isSilentMode, currentRoute) {
        if (isPushEnabled || isSilentMode || currentRoute != Screen.HomeListScreen.route) return@LaunchedEffect
        if (!needToShowPushSnackBar(context)) return@LaunchedEffect
        val actionLabel = context.getString(R.string.activate_now)
        // Suspends until the snackbar is dismissed, times out or its action is pressed.
        val result = snackbarHostState.showSnackbar(
            message = context.getString(R.string.push_notifications_disabled),
            actionLabel = actionLabel,
            withDismissAction = false,
            duration = SnackbarDuration.Long
        )
        if (result == SnackbarResult.ActionPerformed) {
            openAppNotificationSettings(context)
        }
    }
}

@Composable
fun CameraShow(onBitmap: (Bitmap) -> Unit, onClose: () -> Unit) {
    // TakePicturePreview delivers null when capture is cancelled; onClose runs either way, so the
    // caller can always hide the camera.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicturePreview()
    ) { bitmap ->
        if (bitmap != null) {
            onBitmap(bitmap)
        }
        onClose()
    }
    // Opens the camera once the camera permission is granted
    val camPermission = requestPermission { cameraLauncher.launch(null as Void?) }
    // The permission request is made once each time this composable enters composition.
    LaunchedEffect(Unit) {
        camPermission.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Shows the changelog once for each app version that has an entry in it.
 */
@Composable
fun ChangeLogDialogOncePerVersion(context: Context) {
    val (showDialog, setShowDialog) = remember { mutableStateOf(false) }
    // Parsed once per composition and reused by both the check and the dialog.
    val changeLog = remember { ChangeLogParser.parseChangeLog(context) }

    LaunchedEffect(Unit) {
        val shouldShow = ChangeLogHelper.shouldShowChangelog(context)
        val hasCurrentVersion = ChangeLogHelper.isCurrentVersionInChangelog(context, changeLog)

        // All three must hold: the helper allows showing, the current version has an entry, and
        // the parsed changelog has at least one release.
        if (shouldShow && hasCurrentVersion && changeLog.releases.isNotEmpty()) {
            setShowDialog(true)
        }
    }

    // The changelog is marked as shown only when the dialog is dismissed, not when it first
    // appears.
    if (showDialog) {
        ChangeLogDialog(
            changeLog = changeLog,
            onDismiss = {
                setShowDialog(false)
                ChangeLogHelper.markChangelogShown(context)
            }
        )
    }
}

fun openAppNotificationSettings(context: Context) {
    // On API 26 and above the platform's package extra is used; below that the intent carries the
    // package under "app_package" and the uid under "app_uid".
    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
            Settings.EXTRA_APP_PACKAGE, context.packageName
        )
    } else {
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra("app_package", context.packageName)
            .putExtra("app_uid", context.applicationInfo.uid)
    }
    // The new-task flag lets this start from any Context, including ones that are not an Activity.
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
