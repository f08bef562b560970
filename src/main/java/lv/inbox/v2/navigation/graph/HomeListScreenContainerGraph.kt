package lv.inbox.v2.navigation.graph

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.MutableSharedFlow
import lv.inbox.v2.BaseApplication
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.rating.AppRatingEffect
import lv.inbox.v2.rating.di.AppRatingEntryPoint
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

/**
 * The home route: the message list of the active folder, with the first load, the refresh on each
 * resume and on return from the background, the Gemius report of folder switches and the rating
 * prompt after a message was sent.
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
    composable(Screen.HomeListScreen.route) { entry ->
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        val messageSent = remember(entry) {
            entry.savedStateHandle.getStateFlow("message_sent", false)
        }.collectAsState()
        val showRatingDialog = rememberSaveable(init = InitialShownState)
        val wasResumed = remember { mutableStateOf(false) }
        val selectedFolderForSync = folderViewModel.activeFolder.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val appRatingManager = remember {
            EntryPointAccessors.fromApplication(context.applicationContext, AppRatingEntryPoint::class.java)
                .appRatingManager()
        }
        val cameFromBackground = remember {
            (context.applicationContext as? BaseApplication)?.cameFromBackground ?: MutableSharedFlow<Unit>()
        }

        LaunchedEffect(Unit) { InitialLoadLambda(envelopeViewModel)() }
        LaunchedEffect(messageSent.value, block = AddHomeListScreenContainerGraph3_1(navController, messageSent, showRatingDialog))
        LaunchedEffect(Unit, block = AddHomeListScreenContainerGraph3_3(authenticationViewModel, userDataViewModel, context))
        DisposableEffect(
            lifecycleOwner,
            effect = AddHomeListScreenContainerGraph3_4(lifecycleOwner, envelopeViewModel, folderViewModel, wasResumed, selectedFolderForSync)
        )
        LaunchedEffect(Unit, block = AddHomeListScreenContainerGraph3_5(cameFromBackground, envelopeViewModel, selectedFolderForSync))
        LaunchedEffect(Unit, block = AddHomeListScreenContainerGraph3_6(folderViewModel, context))
        AppRatingEffect(
            shouldShow = showRatingDialog.value,
            appRatingManager = appRatingManager,
            onComplete = AddHomeListScreenContainerGraph3_2_1(showRatingDialog)
        )

        val snackbarHost = AddHomeListScreenContainerGraph3_7(snackbarHostState)
        val content = HomeListScreenContainerContent(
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
        Scaffold(snackbarHost = { snackbarHost() }) { padding -> content(padding) }
    }
}
