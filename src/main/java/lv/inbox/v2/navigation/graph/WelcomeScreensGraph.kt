/*
 * Registers five navigation destinations: contact import, notifications, contact sync, calendar
 * sync and the welcome screen. Each one is drawn inside JetPackComposeTheme using the given
 * themeMode. Most destinations call a factory (ContactImportContent, WelcomeScreensContent and so
 * on) that returns a composable lambda, and invoke that lambda at once. The view models,
 * navController and coroutineScope come from the caller and are shared by every destination, so
 * state that one screen writes into welcomeScreenViewModel is what the next screen reads. Only the
 * welcome destination starts loading work, through two LaunchedEffect blocks.
 */
package lv.inbox.v2.navigation.graph

import android.annotation.SuppressLint
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

/**
 * Extension on NavGraphBuilder, so it is called from inside a NavHost builder block; the opt-in
 * covers ModalBottomSheet and rememberModalBottomSheetState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("UnusedBoxWithConstraintsScope", "CoroutineCreationDuringComposition")
fun NavGraphBuilder.addWelcomeScreensGraph(
    welcomeScreenViewModel: WelcomeScreenViewModel,
    navController: NavHostController,
    authenticationViewModel: AuthenticationViewModel,
    folderViewModel: FolderViewModel,
    permissionViewModel: PermissionViewModel,
    settingsViewModel: SettingsViewModel,
    coroutineScope: CoroutineScope,
    themeMode: String,
    userDataViewModel: UserDataViewModel,
    labelsViewModel: LabelsViewModel,
    envelopeViewModel: EnvelopeListViewModel
) {
    composable(route = Screen.ContactImportScreen.route) {
        val context = LocalContext.current
        // Built in the destination body without remember, so a new handler is created on each
        // recomposition, holding the shared scope and view model.
        val onContactSelect = ContactSelectHandler(coroutineScope, welcomeScreenViewModel)

        // Poll until the account has been loaded
        CoroutineScope(Dispatchers.IO).launch {
            // Rechecks account every 300 ms on the IO dispatcher, and the coroutine finishes as
            // soon as account is non-null.
            while (authenticationViewModel.account == null) {
                delay(300)
            }
        }

        JetPackComposeTheme(themeMode) {
            ContactImportContent(
                navController = navController,
                welcomeScreenViewModel = welcomeScreenViewModel,
                authenticationViewModel = authenticationViewModel,
                context = context,
                onContactSelect = onContactSelect,
                coroutineScope = coroutineScope,
                folderViewModel = folderViewModel
            )()
        }
    }

    composable(route = Screen.NotificationsScreen.route) {
        // Like the contact select handler, this is rebuilt on each recomposition from the shared
        // scope and view model.
        val onFolderSelected = OnFolderSelected(coroutineScope, welcomeScreenViewModel)

        JetPackComposeTheme(themeMode) {
            WelcomeScreensContent(
                navController = navController,
                welcomeScreenViewModel = welcomeScreenViewModel,
                onFolderSelected = onFolderSelected,
                folderViewModel = folderViewModel
            )()
        }
    }

    composable(route = Screen.ContactSyncScreen.route) {
        // remember keeps this flag across recompositions; it starts false, so the sheet is hidden
        // when the destination is first shown.
        val showBottomSheet = remember { mutableStateOf(false) }
        // skipPartiallyExpanded = true makes the sheet open straight to its fully expanded state,
        // with no half-height stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val context = LocalContext.current

        JetPackComposeTheme(themeMode) {
            ContactSyncContent(
                navController,
                permissionViewModel,
                welcomeScreenViewModel,
                authenticationViewModel,
                settingsViewModel,
                coroutineScope,
                context,
                showBottomSheet
            )()
        }

        // The sheet is only in composition while the flag is true. ContactSyncContent and
        // ContactSyncBottomSheetContent both get the same state object and toggle it to open or close the
        // sheet.
        if (showBottomSheet.value) {
            // The dismiss action gets the same scope, sheet state and flag as the screen content,
            // so closing by swipe or outside tap works on the same shared state.
            ModalBottomSheet(
                onDismissRequest = HideContactSyncSheetAction(coroutineScope, sheetState, showBottomSheet),
                modifier = Modifier.semantics { TestTagsAsResourceId(this) },
                sheetState = sheetState,
                containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
            ) {
                // The returned lambda is invoked with this, the sheet's content scope, so it can
                // lay out its items inside the sheet.
                ContactSyncBottomSheetContent(
                    navController,
                    permissionViewModel,
                    welcomeScreenViewModel,
                    authenticationViewModel,
                    settingsViewModel,
                    coroutineScope,
                    context,
                    showBottomSheet,
                    folderViewModel
                )(this)
            }
        }
    }

    composable(route = Screen.CalendarSyncScreen.route) {
        val context = LocalContext.current

        JetPackComposeTheme(themeMode) {
            CalendarSyncScreenLambda(
                welcomeScreenViewModel,
                settingsViewModel,
                navController,
                permissionViewModel,
                context
            )()
        }
    }

    composable(route = Screen.WelcomeScreen.route) {
        val context = LocalContext.current

        // Keyed on Unit, so the effect runs once when the destination enters composition, not on
        // recomposition, and is cancelled when it leaves.
        LaunchedEffect(Unit) {
            SetupAccountAndCalendarLambda(welcomeScreenViewModel, authenticationViewModel, context)()
        }

        // A constant key also gives one run per entry into composition; as a separate effect its
        // coroutine runs alongside the setup effect rather than after it.
        LaunchedEffect("background_tasks") {
            loadWelcomeScreenData(
                userDataViewModel,
                context,
                authenticationViewModel,
                folderViewModel,
                envelopeViewModel,
                labelsViewModel
            )
        }

        JetPackComposeTheme(themeMode) {
            // Unlike the other destinations, this content is called directly as a composable
            // instead of through a factory that returns a lambda.
            WelcomeFirstScreenContent(
                navController = navController,
                welcomeScreenViewModel = welcomeScreenViewModel
            )
        }
    }
}
