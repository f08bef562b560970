/*
 * Registers the home list route and surrounds the list with effects that run while its entry is
 * composed. A "message_sent" flag in the entry's saved state restarts the rating effect, whose
 * visibility lives in showRatingDialog and is cleared by HideRatingDialog when the prompt
 * completes. HomeResumeRefresh observes the lifecycle, using wasResumed to tell the first
 * ON_RESUME from later ones, and reads selectedFolderForSync when each event arrives. The content
 * and snackbar host are built once and reused across recompositions, then placed in a Scaffold
 * that supplies the inner padding.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import dagger.hilt.android.EntryPointAccessors
import lv.inbox.v2.BaseApplication
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.rating.AppRatingEffect
import lv.inbox.v2.rating.di.AppRatingEntryPoint
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

/**
 * The home route (the message list): the rating prompt after a sent message, the user data,
 * folder refreshes on resume, a sync on return from the background and the screen report on
 * folder switches, around the list in a scaffold with the snackbar host.
 */
fun NavGraphBuilder.addHomeListScreenContainerGraph(
    permissionViewModel: PermissionViewModel,
    navController: NavHostController,
    themeMode: String,
    authenticationViewModel: AuthenticationViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    folderViewModel: FolderViewModel,
    labelsViewModel: LabelsViewModel,
    settingsViewModel: SettingsViewModel,
    userDataViewModel: UserDataViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
    openDrawer: () -> Unit,
    onProfileClick: () -> Unit,
) {
    composable(route = Screen.HomeListScreen.route) { backStackEntry ->
        val context = LocalContext.current
        // Key of the resume effect: a new owner disposes the old observer and registers a fresh
        // one.
        val lifecycleOwner = LocalLifecycleOwner.current
        // Compose sets "message_sent" on this entry when a message has gone out.
        val messageSent = backStackEntry.savedStateHandle.getStateFlow("message_sent", false).collectAsState()
        // Shared by the send effect, which can raise it, and HideRatingDialog, which lowers it.
        val showRatingDialog = remember { mutableStateOf(false) }
        // False until the first ON_RESUME after this entry is composed; it returns to false if the
        // entry leaves composition.
        val wasResumed = remember { mutableStateOf(false) }
        // Kept as State so effects read the active folder at the moment they run, not as captured
        // here.
        val selectedFolderForSync = folderViewModel.activeFolder.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        // Looked up through the Hilt entry point once per composition of this entry.
        val appRatingManager = remember {
            EntryPointAccessors.fromApplication(context.applicationContext, AppRatingEntryPoint::class.java)
                .appRatingManager()
        }
        val cameFromBg = (context.applicationContext as BaseApplication).cameFromBackground

        // Keyed on the flag's value, so the block restarts each time message_sent changes.
        LaunchedEffect(messageSent.value, block = ShowRatingDialogAfterSend(navController, messageSent, showRatingDialog))
        AppRatingEffect(
            shouldShow = showRatingDialog.value,
            appRatingManager = appRatingManager,
            onComplete = HideRatingDialog(showRatingDialog),
        )
        // Runs once per composition of the entry; with no account it stops, and it fetches only
        // when the user data flow is still null.
        LaunchedEffect(Unit, block = LoadMissingUserData(authenticationViewModel, userDataViewModel, context))
        // On disposal RemoveLifecycleObserver detaches the same observer, so no refresh fires
        // after the entry leaves.
        DisposableEffect(
            lifecycleOwner,
            effect = HomeResumeRefresh(lifecycleOwner, envelopeViewModel, folderViewModel, wasResumed, selectedFolderForSync),
        )
        // Keyed on Unit, so it runs with the cameFromBg passed at first composition and is not
        // restarted later.
        LaunchedEffect(Unit, block = SyncOnReturnFromBackground(cameFromBg, envelopeViewModel, selectedFolderForSync))
        LaunchedEffect(Unit, block = ReportFolderSwitches(folderViewModel, context))

        // Rebuilt only when navController changes; the other arguments stay as they were when it
        // was built.
        val content = remember(navController) {
            HomeListScreenContainerContent(
                permissionViewModel,
                themeMode,
                navController,
                authenticationViewModel,
                envelopeViewModel,
                folderViewModel,
                labelsViewModel,
                settingsViewModel,
                userDataViewModel,
                messageListBannerViewModel,
                openDrawer,
                onProfileClick,
                context,
            )
        }
        // The host state lives as long as the entry, so this wrapper is built once.
        val snackbarHost = remember(snackbarHostState) { HomeSnackbarHost(snackbarHostState) }
        Scaffold(snackbarHost = { snackbarHost() }) { innerPadding ->
            content(innerPadding)
        }
    }
}
