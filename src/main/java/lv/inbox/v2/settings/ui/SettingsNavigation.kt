/*
 * Shows the settings screens inside one composable that keeps its own route string rather than
 * using a navigation library. The route, the selected folder name, the selected label id and name,
 * and the feedback dialog flag are saved across recreation. The folder and label snapshots are not
 * saved. All of these state holders are passed to SettingsNavigationLambda, and the value it
 * returns is invoked inside a full-size themed Box. The feedback dialog is drawn above that Box
 * while its flag is true, and system back moves through the routes as the BackHandler decides.
 */
package lv.inbox.v2.settings.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.analytics.TrackScreenView
import lv.inbox.v2.deleteaccount.AccountDeleteModelView
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.feedback.ui.FeedbackLayout
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.settings.SettingsViewModel
import java.util.Locale

/**
 * Routes are matched by string value in the back handler and passed to TrackScreenView, so
 * changing a value changes the tracked key and breaks matching against any value saved before the
 * change.
 */
private const val MAIN_SETTINGS = "main_settings"
private const val GENERAL_SETTING = "general_setting"
private const val SUPPORT_SETTING = "support_setting"
private const val FOLDER_SETTING = "folder_setting"
private const val FOLDER_LIST_SETTING = "folder_list_setting"
private const val LABEL_LIST_SETTING = "label_list_setting"
private const val LABEL_EDIT_SETTING = "label_edit_setting"
/**
 * Only MAIN_SETTINGS, FOLDER_SETTING and LABEL_EDIT_SETTING have their own back case; back from
 * any other route, such as this one or the feedback route, goes straight to the main screen.
 */
private const val ABOUT_AS_SETTING = "about_as_setting"
private const val FEEDBACK_SETTING = "feedback_setting"

@Composable
fun SettingsNavigation(
    themeMode: String,
    language: Locale,
    settingsViewModel: SettingsViewModel,
    labelsViewModel: LabelsViewModel,
    onUpdateLabel: (UserLabel) -> Unit,
    onDeleteLabel: (Int) -> Unit,
    folderViewModel: FolderViewModel,
    attachmentViewModel: AttachmentViewModel,
    accountDeleteViewModel: AccountDeleteModelView,
    onSettingsCloseClick: () -> Unit,
    onToneClick: () -> Unit,
    permissionViewModel: PermissionViewModel,
    onMarkAllAsRead: (String) -> Unit,
    onNewLabelClick: () -> Unit,
    onNewFolderClick: () -> Unit,
) {
    // The State object is not read here; it is handed down as is, so the screens that read it
    // recompose when labelsListState emits.
    val labelListState = labelsViewModel.labelsListState.collectAsState()
    val showFeedbackDialog = rememberSaveable { mutableStateOf(false) }
    // Every session starts on the main screen, but a saved route is restored after recreation.
    val currentRoute = rememberSaveable { mutableStateOf(MAIN_SETTINGS) }
    val selectedFolderName = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedLabelId = rememberSaveable { mutableStateOf<Int?>(null) }
    val selectedLabelName = rememberSaveable { mutableStateOf<String?>(null) }
    // Held with remember, not rememberSaveable, so it starts as null after recreation while
    // currentRoute is restored; the folder route then looks the folder up by its saved name.
    val selectedFolderSnapshot = remember { mutableStateOf<FolderModel?>(null) }
    // Same as the folder snapshot: after recreation the label route looks the label up by its saved
    // id or name.
    val selectedLabelSnapshot = remember { mutableStateOf<UserLabel?>(null) }
    // Back goes up one level; from the main screen it closes the settings.
    BackHandler {
        // Back only changes the route; the selected folder and label values are left as they are.
        // For example, three presses from LABEL_EDIT_SETTING go to LABEL_LIST_SETTING, then to
        // MAIN_SETTINGS, then call onSettingsCloseClick.
        when (currentRoute.value) {
            MAIN_SETTINGS -> onSettingsCloseClick()
            FOLDER_SETTING -> currentRoute.value = FOLDER_LIST_SETTING
            LABEL_EDIT_SETTING -> currentRoute.value = LABEL_LIST_SETTING
            else -> currentRoute.value = MAIN_SETTINGS
        }
    }
    // The BackHandler sits outside the theme and does not depend on it; everything drawn below
    // uses the theme mode and locale passed in.
    JetPackComposeTheme(themeMode, language) {
        val context = LocalContext.current
        // The current route string is passed here, so the route key also serves as the tracked
        // screen name.
        TrackScreenView(currentRoute.value)
        SettingsDestination {
            // The trailing () invokes the returned value at once, inside the Box.
            SettingsNavigationLambda(
                themeMode = themeMode,
                onSettingsCloseClick = onSettingsCloseClick,
                currentRoute = currentRoute,
                settingsViewModel = settingsViewModel,
                accountDeleteViewModel = accountDeleteViewModel,
                permissionViewModel = permissionViewModel,
                onToneClick = onToneClick,
                folderViewModel = folderViewModel,
                selectedFolderName = selectedFolderName,
                onNewFolderClick = onNewFolderClick,
                onMarkAllAsRead = onMarkAllAsRead,
                labelsViewModel = labelsViewModel,
                selectedLabelId = selectedLabelId,
                selectedLabelName = selectedLabelName,
                onNewLabelClick = onNewLabelClick,
                onUpdateLabel = onUpdateLabel,
                onDeleteLabel = onDeleteLabel,
                showFeedbackDialog = showFeedbackDialog,
                selectedFolderSnapshot = selectedFolderSnapshot,
                selectedLabelSnapshot = selectedLabelSnapshot,
                labelListState = labelListState,
                context = context,
            )()
        }
        // The dialog comes after SettingsDestination in the same theme, so it draws on top. Its
        // flag is saveable, so an open dialog reappears after recreation, and only onDismiss
        // closes it.
        if (showFeedbackDialog.value) {
            FeedbackLayout(
                attachmentViewModel,
                onDismiss = {
                    showFeedbackDialog.value = false
                }
            )
        }
    }
}

/**
 * This wrapper fills the screen, paints the theme background behind every route, carries the
 * "settings_navigation" test tag, and places content at the top start.
 */
@Composable
private fun SettingsDestination(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .testTag("settings_navigation")
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
