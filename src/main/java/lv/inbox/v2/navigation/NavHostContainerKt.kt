/*
 * Builds the app's navigation host inside a modal bottom-sheet layout, and holds two helpers for
 * the welcome flow. AppNavigationHost gets each shared view model once through Hilt and passes the
 * same instances into every graph builder, so screens in different graphs see the same state.
 * Three effects watch the start, force and deep-link route parameters. Each one navigates with the
 * whole back stack cleared. The force and deep-link paths then call back to the caller.
 * setFolderList filters folders before storing them, and startContactSync hands the chosen
 * contacts and account to a foreground import service.
 */
package lv.inbox.v2.navigation

import android.accounts.Account
import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.google.accompanist.navigation.material.BottomSheetNavigator
import com.google.accompanist.navigation.material.ModalBottomSheetLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.mailapp.activity.settings.ContactManageService
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.feedback.ui.FeedbackLayout
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigation.graph.addAuthenticationGraph
import lv.inbox.v2.navigation.graph.addComposeMessageGraph
import lv.inbox.v2.navigation.graph.addFilesScreen
import lv.inbox.v2.navigation.graph.addHomeListScreenContainerGraph
import lv.inbox.v2.navigation.graph.addMessageViewGraph
import lv.inbox.v2.navigation.graph.addNewsScreen
import lv.inbox.v2.navigation.graph.addPushLoadingGraph
import lv.inbox.v2.navigation.graph.addWelcomeScreensGraph
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel
import lv.inbox.v2.welcome.data.FolderSelectionData
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

/**
 * Drives navigation both through the route it declares and through three optional route
 * parameters. The parameters act on the controller after the first composition.
 */
@Composable
fun AppNavigationHost(
    navController: NavHostController,
    bottomSheetNavigator: BottomSheetNavigator,
    modifier: Modifier,
    drawerState: DrawerState,
    coroutineScope: CoroutineScope,
    themeMode: String,
    startDestination: String? = null,
    forceRoute: String? = null,
    onForceRouteHandled: () -> Unit = {},
    deepLinkRoute: String? = null,
    onDeepLinkRouteHandled: () -> Unit = {},
    onProfileClick: () -> Unit = {}
) {
    // Opening the drawer suspends, so the lambda launches it on the caller's scope. Screens can
    // then call it from plain click handlers.
    val openDrawer: () -> Unit = {
        coroutineScope.launch { drawerState.open() }
    }
    // These are requested outside the NavHost, so they are scoped to the enclosing owner rather
    // than to a single back stack entry. Every graph below therefore receives the same instance.
    val authenticationViewModel: AuthenticationViewModel = hiltViewModel()
    val envelopeListViewModel: EnvelopeListViewModel = hiltViewModel()
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val userDataViewModel: UserDataViewModel = hiltViewModel()
    val folderViewModel: FolderViewModel = hiltViewModel()
    val labelsViewModel: LabelsViewModel = hiltViewModel()
    val welcomeScreenViewModel: WelcomeScreenViewModel = hiltViewModel()
    val permissionViewModel: PermissionViewModel = hiltViewModel()
    val bannerViewModel: MessageListBannerViewModel = hiltViewModel()

    // If a start destination was provided, navigate to it
    LaunchedEffect(startDestination) {
        // The effect re-runs only when the value changes. A null value leaves the fixed
        // authentication start destination in place.
        startDestination?.let { dest ->
            // navigate and clear back stack to ensure this becomes the root content
            navController.navigate(dest) {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // If a forceRoute was requested via the parameter, navigate to it.
    // Skip navigation if we're already on a compose_message screen
    LaunchedEffect(forceRoute) {
        // Whichever branch is taken, the request is reported as handled so the caller can reset
        // it. Because the effect is keyed on the value, repeating the same route would otherwise
        // never fire again.
        forceRoute?.let { route ->
            val currentRoute = navController.currentDestination?.route
            // A current route such as "compose_message/…" skips the jump so an open draft is not
            // discarded. When there is no current destination, the comparison is false and
            // navigation goes ahead.
            if (currentRoute?.startsWith("compose_message") == true) {
                onForceRouteHandled()
                return@let
            }
            navController.navigate(route) {
                // Clearing from the root means the forced screen becomes the only entry. Back then
                // leaves that screen instead of returning to the earlier flow.
                popUpTo(0) { inclusive = true }
                // Prevents a second copy of the destination from being stacked when it is already
                // on top.
                launchSingleTop = true
            }
            onForceRouteHandled()
        }
    }

    // If a deepLinkRoute was requested, navigate to it
    LaunchedEffect(deepLinkRoute) {
        // Unlike a forced route, a deep link is followed even from the compose screen.
        deepLinkRoute?.let { route ->
            navController.navigate(route) {
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
            onDeepLinkRouteHandled()
        }
    }

    ModalBottomSheetLayout(
        modifier = Modifier
            .semantics { testTagsAsResourceId = true }
            .testTag("app_navigation_host"),
        bottomSheetNavigator = bottomSheetNavigator,
        sheetBackgroundColor = Color.Transparent
    ) {
        // Enabled only while the drawer is open. Back then closes the drawer instead of being
        // handled elsewhere.
        BackHandler(drawerState.isOpen) {
            coroutineScope.launch { drawerState.close() }
        }

        // The declared start is always the authentication route. Any other entry screen is reached
        // only through the effects above.
        NavHost(
            navController = navController,
            startDestination = Screen.AuthenticationScreen.route,
            modifier = modifier
                .semantics { testTagsAsResourceId = true }
                .testTag("app_nav_host"),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
        ) {
            addAuthenticationGraph(
                navController,
                authenticationViewModel,
                envelopeListViewModel,
                folderViewModel,
                userDataViewModel,
                labelsViewModel,
                themeMode
            )
            addComposeMessageGraph(navController, themeMode, permissionViewModel, envelopeListViewModel, folderViewModel)
            addWelcomeScreensGraph(
                welcomeScreenViewModel,
                navController,
                authenticationViewModel,
                folderViewModel,
                permissionViewModel,
                settingsViewModel,
                coroutineScope,
                themeMode,
                userDataViewModel,
                labelsViewModel,
                envelopeListViewModel
            )
            addHomeListScreenContainerGraph(
                permissionViewModel,
                navController,
                themeMode,
                authenticationViewModel,
                envelopeListViewModel,
                folderViewModel,
                labelsViewModel,
                settingsViewModel,
                userDataViewModel,
                bannerViewModel,
                openDrawer,
                onProfileClick
            )
            addMessageViewGraph(
                navController,
                envelopeListViewModel,
                folderViewModel,
                settingsViewModel,
                themeMode,
                coroutineScope,
                userDataViewModel,
                labelsViewModel,
                bannerViewModel
            )
            addNewsScreen(
                themeMode,
                authenticationViewModel,
                envelopeListViewModel,
                labelsViewModel,
                drawerState
            )
            // Pass the singleton instance
            addFilesScreen(themeMode, navController, AccountManagerSingleton)
            // Passes the controller so the push-loading flow can move on to other routes once it
            // has finished.
            addPushLoadingGraph(navController)
            // The feedback form that the files screen's drawer opens on this controller.
            composable("feedback_setting") {
                // The attachment view model is requested inside this destination, so it is tied to
                // the feedback entry. Dismissing the form pops that entry.
                FeedbackLayout(hiltViewModel<AttachmentViewModel>(), onDismiss = { navController.popBackStack() })
            }
        }
    }
}

/**
 * An empty list leaves the view model's existing folder data untouched rather than clearing it.
 */
fun setFolderList(folderList: List<FolderModel>, welcomeScreenViewModel: WelcomeScreenViewModel) {
    if (folderList.isNotEmpty()) {
        // Folders are filtered against the exclude list that the view model itself holds. For
        // example, with folders A and B and an exclude list of [B], only A is stored.
        welcomeScreenViewModel.setFolderData(
            FolderSelectionData(folderList.f(welcomeScreenViewModel.excludeFolderList)))
    }
}

// Drops folders whose full name is in the exclude list
fun List<FolderModel>.f(excludeFolderList: List<String>): List<FolderModel> = mapNotNull { folder ->
    if (excludeFolderList.none { it == folder.fullname }) folder else null
}

fun startContactSync(
    context: Context,
    viewModel: WelcomeScreenViewModel,
    currentAccount: Account,
) {
    // Copies the current selection at call time, so later edits to the selection do not change the
    // request being sent.
    val selections = viewModel.selectedContactsList.value.toList()
    val intent = Intent(context, ContactManageService::class.java).apply {
        // The service tells apart its jobs by this action string and the two extra keys below.
        // They must match the names the service reads.
        action = "action_import"
        putExtra("key_import_from", selections.toTypedArray())
        // Account is Parcelable, so the target account travels in the intent as is.
        putExtra("key_import_to", currentAccount)
    }
    // On newer platform versions this starts the service as a foreground service, which must then
    // promote itself to the foreground promptly. Older versions fall back to a normal service
    // start.
    ContextCompat.startForegroundService(context, intent)
}
