/*
 * Wraps the app's page content in a Material 3 modal navigation drawer and wires the drawer
 * sheet's callbacks to the shared view models and the NavController. Selecting a folder runs a
 * fixed sequence: make it active, clear search, refresh its envelopes, reset the label filter,
 * navigate home if needed, then close the drawer. The sheet is hidden for a short moment after
 * first composition. The current back stack entry is observed so folder clicks only navigate when
 * the user is not already on the home list.
 */
package lv.inbox.v2.navigation

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.deleteaccount.AccountDeleteModelView
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.ALL_LABELS
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.navigationdrawer.FolderListEvents
import lv.inbox.v2.navigationdrawer.ModalDrawerSheetScreen
import lv.inbox.v2.settings.SettingsViewModel

/**
 * Global [ModalNavigationDrawer] wrapper: the screen's real content is passed as [content]
 * and shown inside the drawer, while the drawer sheet itself is built here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("UnrememberedMutableState")
@Composable
fun AppDrawer(
    navController: NavController,
    themeMode: String,
    gesturesEnabled: Boolean,
    locale: Locale,
    drawerState: DrawerState,
    // View Models
    envelopeListViewModel: EnvelopeListViewModel,
    folderViewModel: FolderViewModel,
    labelListVieModel: LabelsViewModel,
    settingsViewModel: SettingsViewModel,
    attachmentViewModel: AttachmentViewModel,
    accountDeleteViewModel: AccountDeleteModelView,
    permissionViewModel: PermissionViewModel,

    // Callbacks
    onToneClick: () -> Unit,
    onMailPlusClick: () -> Unit,

    // Actual page content
    content: @Composable () -> Unit
) {
    // Scope tied to this composable's lifetime. Drawer closing and label saving run in it, so they
    // are cancelled if AppDrawer leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // The drawer content stays invisible until a short delay has passed
    var showDrawerContent by remember { mutableStateOf(false) }
    // Collected as Compose state so the sheet's highlighted folder recomposes whenever the folder
    // view model emits a new active folder.
    val activeFolder by folderViewModel.activeFolder.collectAsState()

    // Set to the current default locale each time the drawer closes (settings may have changed it)
    val localeLanguage = mutableStateOf(locale)

    // Keyed on Unit, so the delay runs once per entry into composition and is not restarted by
    // later recompositions.
    LaunchedEffect(Unit) {
        // For 300 ms the sheet is composed but drawn at zero alpha.
        delay(300)
        showDrawerContent = true
    }

    // Observing the back stack as state recomposes this drawer after every navigation, keeping the
    // route check in the folder callback current.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the NavController has a back stack entry. In that case the home-route check below
    // does not match, so a folder click navigates.
    val currentDestination = navBackStackEntry?.destination

    // gesturesEnabled only governs swipe opening and closing. The drawer can still be driven
    // through drawerState.
    ModalNavigationDrawer(
        modifier = Modifier.testTag("app_drawer"),
        drawerContent = {
            run {
                // Alpha rather than conditional composition keeps the sheet laid out and its state
                // alive while it is hidden.
                Box(modifier = Modifier.alpha(if (showDrawerContent) 1f else 0f)) {
                    // Callbacks forward straight to the view models. Folder selection maps an
                    // empty fullname to the path INBOX before refreshing, so a folder with
                    // fullname "" refreshes INBOX.
                    ModalDrawerSheetScreen(
                        envelopeListViewModel = envelopeListViewModel,
                        themeMode = themeMode,
                        labelsViewModel = labelListVieModel,
                        onUpdateLabel = { labelListVieModel.updateLabel(it) },
                        onDeleteLabel = { labelListVieModel.deleteLabel(it) },
                        drawerState = drawerState,
                        onTriggerFolderListEvent = { event: FolderListEvents ->
                            folderViewModel.onTriggerFolderEvents(
                                event
                            )
                        },
                        selectedFolder = activeFolder,
                        // Folder clicked from the drawer: activate it, refresh its list and go home
                        onFolderSelected = { folder ->
                            folderViewModel.setActiveFolder(folder.fullname)
                            envelopeListViewModel.clearActiveSearch()

                            // Handle case where inbox fullname might be empty
                            var path: String = folder.fullname
                            if (path.isEmpty()) path =
                                "INBOX"

                            envelopeListViewModel.onTriggerEnvelopeEvents(
                                EnvelopeListEvents.refresh, path
                            )

                            labelListVieModel.setSelectedLabel(ALL_LABELS)

                            if (currentDestination?.route != Screen.HomeListScreen.route) {
                                // Reached only when the current route differs from the home list
                                // route, which avoids re-navigating to a screen already shown.
                                navController.navigate(Screen.HomeListScreen.route) {
                                    // Pops every entry above the graph's start destination, so
                                    // Back from the home list returns to the start destination
                                    // instead of the screen the drawer was opened from.
                                    popUpTo(navController.graph.startDestinationId) {
                                        // The popped screens keep their saved state, so a later
                                        // navigation with restoreState can bring them back.
                                        saveState = true
                                    }
                                    // Prevents stacking a second home list entry when one is
                                    // already on top.
                                    launchSingleTop = true
                                    // Restores the home list's previously saved state, such as
                                    // scroll position, instead of creating it fresh.
                                    restoreState = true
                                }
                            }

                            coroutineScope.launch { drawerState.close() }
                        },
                        savedLabel = {
                            coroutineScope.launch {
                                // Runs in the composition scope, so the save is cancelled if the
                                // drawer leaves composition before it completes.
                                labelListVieModel.saveLabel(it)
                            }
                        },
                        savedFolder = {
                            folderViewModel.createFolder(
                                it
                            )
                        },
                        viewModel = settingsViewModel,
                        accountDeleteViewModel = accountDeleteViewModel,
                        attachmentViewModel = attachmentViewModel,
                        folderViewModel = folderViewModel,
                        drawerClosed = { localeLanguage.value = Locale.getDefault() },
                        onToneClick = onToneClick,
                        permissionViewModel = permissionViewModel,
                        onMarkAllAsRead = { envelopeListViewModel.markAllFolderAsREad(it) },
                        onMailPlusClick = onMailPlusClick,
                    )
                }
            }
        },
        drawerState = drawerState,
        gesturesEnabled = gesturesEnabled,
    ) {
        // The caller's page is the drawer's main area and stays composed behind the sheet.
        content()
    }
}
