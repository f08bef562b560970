/*
 * Builds the navigation drawer: a modal drawer sheet whose header content is drawn by
 * NavigationDrawerHeaderContent, plus full-screen overlays for settings, a new label and a new
 * folder stacked above it. Three saveable boolean states decide which overlays show. The same
 * state objects are handed to the header content and the settings screen so they can open
 * overlays, and each overlay clears its own flag to close. Folder loading is requested through
 * onTriggerFolderListEvent on the lifecycle ON_CREATE event and whenever the drawer opens. A
 * separate composable draws one folder row, coloured by whether it is selected.
 */
package lv.inbox.v2.navigationdrawer

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.deleteaccount.AccountDeleteModelView
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.folderlist.ui.FolderCreationLayout
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.labels.ui.UserLabelLayout
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.util.OnLifecycleEvent
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.settings.ui.SettingsNavigation
import java.util.Locale

/**
 * Children of the outer Box are drawn in declaration order, so the label and folder overlays come
 * after settings and sit on top of it when opened from the settings screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("UnrememberedMutableState")
@Composable
fun ModalDrawerSheetScreen(
    envelopeListViewModel: EnvelopeListViewModel,
    themeMode: String,
    labelsViewModel: LabelsViewModel,
    onUpdateLabel: (UserLabel) ->Unit,
    onDeleteLabel: (Int) ->Unit,
    drawerState: DrawerState,
    onTriggerFolderListEvent: (FolderListEvents) -> Unit,
    selectedFolder: String,
    onFolderSelected: (FolderModel) -> Unit,
    savedLabel: (UserLabel) -> Unit,
    savedFolder: (String) -> Unit,
    viewModel: SettingsViewModel,
    accountDeleteViewModel: AccountDeleteModelView,
    attachmentViewModel: AttachmentViewModel,
    folderViewModel: FolderViewModel,
    drawerClosed: () -> Unit,
    onToneClick: () -> Unit,
    permissionViewModel: PermissionViewModel,
    onMarkAllAsRead: (String) -> Unit,
    onMailPlusClick: () -> Unit,
) {
    // The MutableState object itself is passed down rather than its value, so child composables
    // can write it; rememberSaveable keeps the flag across configuration changes.
    var onShowNewLabelLayout = rememberSaveable {
        mutableStateOf(false)
    }

    var onShowNewFolderLayout = rememberSaveable {
        mutableStateOf(false)
    }

    var onShowSettingsLayout = rememberSaveable {
        mutableStateOf(false)
    }

    // Only ON_CREATE is handled, which requests loadFolders; every other lifecycle event is
    // ignored.
    OnLifecycleEvent(selectedFolder) { owner, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                onTriggerFolderListEvent(FolderListEvents.loadFolders)
            }

            else -> {}
        }
    }

    val isOpen = drawerState.isOpen
    // The effect restarts each time isOpen flips, and also runs on first composition, so a drawer
    // that starts closed calls drawerClosed once. DrawerState has only open and closed values, so
    // one branch always runs.
    LaunchedEffect(isOpen) {
        if (drawerState.isOpen) {
            onTriggerFolderListEvent(FolderListEvents.loadFolders)
        } else if (drawerState.isClosed) {
            drawerClosed()
        }
    }

    // The language string comes from the settings view model; the Locale is rebuilt only when that
    // string changes, for example "en-US" gives language en and country US.
    val language by viewModel.getLanguage.collectAsState()
    val locale = remember(language) { Locale.forLanguageTag(language) }
    val isUnread = remember {
        mutableStateOf("INBOX")
    }

    // The locale is applied through the theme and also passed to SettingsNavigation, so the drawer
    // and its overlays use the same language.
    return JetPackComposeTheme(themeMode = themeMode, locale = locale) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            ModalDrawerSheet(
                drawerState = drawerState,
                modifier = Modifier.background(Color.Transparent)
            ) {
                // The header content receives the three overlay states, letting it raise the
                // settings, label or folder overlay from inside the drawer sheet.
                with(NavigationDrawerHeaderContent(
                    envelopeListViewModel,
                    themeMode,
                    locale,
                    labelsViewModel,
                    drawerState, selectedFolder,
                    folderViewModel, onFolderSelected,
                    onShowNewLabelLayout, onShowNewFolderLayout, onShowSettingsLayout
                )) { Content() }
            }

            // Closing settings clears only its own flag. Its new label and new folder callbacks
            // set the other flags while leaving settings shown, so closing a label or folder
            // overlay returns to the settings screen.
            if (onShowSettingsLayout.value) {
                SettingsNavigation(
                    themeMode = themeMode,
                    language = locale,
                    settingsViewModel = viewModel,
                    labelsViewModel = labelsViewModel,
                    onUpdateLabel = onUpdateLabel,
                    onDeleteLabel = onDeleteLabel,
                    folderViewModel = folderViewModel,
                    attachmentViewModel = attachmentViewModel,
                    accountDeleteViewModel = accountDeleteViewModel,
                    onSettingsCloseClick = {
                        onShowSettingsLayout.value = false
                    },
                    onToneClick = onToneClick,
                    permissionViewModel = permissionViewModel,
                    onMarkAllAsRead = onMarkAllAsRead,
                    onNewLabelClick = {
                        onShowNewLabelLayout.value = true
                    },
                    onNewFolderClick = {
                        onShowNewFolderLayout.value = true
                    },
                )
            }

            // The overlay fills the screen with the dialog background colour and centres the label
            // editor. Saving only forwards the label to savedLabel; only onBackClick clears the
            // flag.
            if (onShowNewLabelLayout.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(LocalAppCustomResources.current.dialogBackGround))
                        .testTag("drawer_new_label_overlay"),
                    contentAlignment = Alignment.Center,
                ) {
                    UserLabelLayout(
                        labelsViewModel,
                        themeMode,
                        onMailPlusClick,
                        onBackClick = {
                            onShowNewLabelLayout.value = false
                        },
                        onSaveLabel = {
                            savedLabel(it)
                        },
                    )
                }
            }

            // Saving forwards the folder name to savedFolder first and then clears the flag, so
            // the overlay closes right after a save; back closes it without saving.
            if (onShowNewFolderLayout.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(LocalAppCustomResources.current.dialogBackGround))
                        .testTag("drawer_new_folder_overlay"),
                    contentAlignment = Alignment.Center,
                ) {
                    FolderCreationLayout(
                        themeMode,
                        folderViewModel,
                        onBackClick = {
                            onShowNewFolderLayout.value = false
                        },
                        onSaveFolder = {
                            savedFolder(it)
                            onShowNewFolderLayout.value = false
                        },
                    )
                }
            }

        }
    }
}

/**
 * The preview renders only an empty light theme.
 */
@Composable
@Preview
fun FolderNavigationDrawerItemPreview() {
    JetPackComposeTheme(themeMode = "light") {
    }
}

/**
 * Draws one folder row in the drawer; the card and its content both call onFolderItemClick, and
 * the counts and optional FolderModel are passed through to the row content.
 */
@Composable
fun FolderNavigationDrawerItem(
    themeMode: String,
    folderName: String,
    folderRecent: Long,
    folderUnread: Long,
    isSelected: Boolean,
    folderFullName: String,
    onFolderItemClick: () -> Unit,
    onFolderBadgeClick: () -> Unit,
    folder: FolderModel? = null,
) {
    return JetPackComposeTheme(themeMode = themeMode) {
        // A selected row uses the message-list selection colour; any other row uses the secondary
        // dark-mode background. The colour is read from the theme's custom resources, so it
        // follows themeMode.
        val cardBackgroundColor = Color(
            if (isSelected) LocalAppCustomResources.current.messageListSelected
            else LocalAppCustomResources.current.darkModeBackgroundSecondary
        )

        // The row height is fixed at 44 dp and the whole card is clickable before wrapContentSize
        // is applied, so taps anywhere on the card select the folder.
        Card(
            modifier = Modifier
                .height(44.dp)
                .clickable(
                    onClick = onFolderItemClick
                )
                .wrapContentSize(),
            shape = RectangleShape // Always rectangular;
        ) {
            // The row content receives the computed background colour together with the name, full
            // name, unread and recent counts and the selection flag.
            folderNavigationDrawerItemContent(
                cardBackgroundColor,
                onFolderItemClick,
                folderName,
                isSelected,
                folderUnread,
                folderFullName,
                folder,
                folderRecent
            )
        }
    }
}
