/*
 * Shows one settings screen at a time, picked by the string held in the shared currentRoute state.
 * Screens move between each other by writing a new route string into that same state, which
 * redraws invoke with another branch. Folder and label editing take two steps. The list screen
 * stores the chosen key in shared state, and the edit branch then looks that key up in live
 * view-model state, falling back to a stored snapshot. Three routes draw nothing and only run a
 * one-time effect.
 */
package lv.inbox.v2.settings.ui

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.deleteaccount.AccountDeleteModelView
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.settings.SettingsViewModel

/**
 * The MutableState fields come from the caller and are shared with it, so every write made here is
 * also seen by the caller's other composables that read them.
 */
internal class SettingsNavigationLambda(
    private val themeMode: String,
    private val onSettingsCloseClick: () -> Unit,
    private val currentRoute: MutableState<String>,
    private val settingsViewModel: SettingsViewModel,
    private val accountDeleteViewModel: AccountDeleteModelView,
    private val permissionViewModel: PermissionViewModel,
    private val onToneClick: () -> Unit,
    private val folderViewModel: FolderViewModel,
    private val selectedFolderName: MutableState<String?>,
    private val onNewFolderClick: () -> Unit,
    private val onMarkAllAsRead: (String) -> Unit,
    private val labelsViewModel: LabelsViewModel,
    private val selectedLabelId: MutableState<Int?>,
    private val selectedLabelName: MutableState<String?>,
    private val onNewLabelClick: () -> Unit,
    private val onUpdateLabel: (UserLabel) -> Unit,
    private val onDeleteLabel: (Int) -> Unit,
    private val showFeedbackDialog: MutableState<Boolean>,
    private val selectedFolderSnapshot: MutableState<FolderModel?>,
    private val selectedLabelSnapshot: MutableState<UserLabel?>,
    private val labelListState: State<LabelsListState>,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
                    // Reading currentRoute.value inside the composable subscribes invoke to it, so
                    // each assignment below causes a recomposition into the new branch. A string
                    // that matches no branch draws nothing.
                    val route = currentRoute.value
                    when (route) {
                        "main_settings" -> {
                            // Each menu callback only changes the route, and "main_settings" is
                            // the route that the list screens go back to.
                            MainSettingsLayout(
                                themeMode = themeMode,
                                onSettingsCloseClick = { onSettingsCloseClick() },
                                onGeneralClick = { currentRoute.value = "general_setting" },
                                onFolderSettingsClick = { currentRoute.value = "folder_list_setting" },
                                onLabelSettingsClick = { currentRoute.value = "label_list_setting" },
                                onSupportClick = { currentRoute.value = "support_setting" },
                                onFeedbackClick = { currentRoute.value = "feedback_setting" },
                                onAboutClick = { currentRoute.value = "about_as_setting" },
                            )
                        }
                        "general_setting" -> {
                            // Back returns to the main menu, and the tone callback is passed
                            // straight through to the caller.
                            GeneralSettingsScreenLayout(
                                theme = themeMode,
                                viewModel = settingsViewModel,
                                accountDeleteViewModel = accountDeleteViewModel,
                                onBackClick = { currentRoute.value = "main_settings" },
                                permissionViewModel = permissionViewModel,
                                onToneClick = { onToneClick() },
                            )
                        }
                        "folder_list_setting" -> {
                            // A folder click stores only the fullname and clears the snapshot, so
                            // the snapshot is only ever filled from the live list for the current
                            // selection.
                            FolderListSettings(
                                folderViewModel = folderViewModel,
                                themeMode = themeMode,
                                onSettingsCloseClick = { currentRoute.value = "main_settings" },
                                onFolderClick = { folder ->
                                    selectedFolderName.value = folder.fullname
                                    selectedFolderSnapshot.value = null
                                    currentRoute.value = "folder_setting"
                                },
                                onNewFolderClick = onNewFolderClick,
                            )
                        }
                        "folder_setting" -> {
                            val fullnameSelected = selectedFolderName.value
                            // A missing name or no matching fullname yields null.
                            val folder = if (fullnameSelected != null) {
                                // Folders are matched on fullname against the current list; if two
                                // share a fullname, the first one in the list wins.
                                folderViewModel.folderListState.value
                                    .folderList
                                    .firstOrNull { it.fullname == fullnameSelected }
                            } else {
                                null
                            }
                            // Keyed on the found object, this stores each new non-null match as
                            // the snapshot, so a later recomposition where the list no longer
                            // holds it can still show the folder.
                            LaunchedEffect(folder) {
                                if (folder != null) {
                                    selectedFolderSnapshot.value = folder
                                }
                            }
                            // Use the live folder object; fall back to the snapshot while it still matches the selected name.
                            val resolvedFolder = folder ?: selectedFolderSnapshot.value?.takeIf {
                                // For example, with "Inbox/Work" selected and missing from the
                                // list, a snapshot named "Inbox/Work" is shown, but a snapshot
                                // named "Inbox" gives null.
                                fullnameSelected != null && it.fullname == fullnameSelected
                            }
                            if (resolvedFolder != null) {
                                FolderSettings(
                                    folderViewModel = folderViewModel,
                                    theme = themeMode,
                                    folderModel = resolvedFolder,
                                    onCloseClick = { currentRoute.value = "folder_list_setting" },
                                    onMarkAllAsRead = { onMarkAllAsRead(it) },
                                )
                            } else {
                                // When neither the live folder nor the snapshot resolves, the
                                // whole settings area closes instead of returning to the list.
                                // Keying on the name runs this once per selection, not on every
                                // recomposition.
                                LaunchedEffect(fullnameSelected) { onSettingsCloseClick() }
                            }
                        }
                        "label_list_setting" -> {
                            // Unlike the folder click, a label click stores the id, the name and
                            // the label itself as the snapshot, so the edit screen can show it
                            // even before the list contains it.
                            LabelListSettings(
                                themeMode = themeMode,
                                labelsViewModel = labelsViewModel,
                                onSettingsCloseClick = { currentRoute.value = "main_settings" },
                                onLabelClick = { label ->
                                    selectedLabelId.value = label._id
                                    selectedLabelName.value = label.labelName
                                    selectedLabelSnapshot.value = label
                                    currentRoute.value = "label_edit_setting"
                                },
                                onNewLabelClick = { onNewLabelClick() },
                            )
                        }
                        "label_edit_setting" -> {
                            val selectedIdNow = selectedLabelId.value
                            val selectedNameNow = selectedLabelName.value
                            // The id wins over the name: when an id is set, the name is never
                            // used, even if the id is not found. For example, with id 7 missing
                            // and name "Work" present, labelModel is null.
                            val labelModel = when {
                                selectedIdNow != null ->
                                    (labelListState.value).labelList.find { it._id == selectedIdNow }
                                selectedNameNow != null ->
                                    (labelListState.value).labelList.find { it.labelName == selectedNameNow }
                                else -> null
                            }
                            LaunchedEffect(labelModel) {
                                if (labelModel != null) selectedLabelSnapshot.value = labelModel
                            }
                            // The snapshot is accepted only if it matches on the same key the
                            // lookup used, id first and then name. With neither key set, no
                            // snapshot is used.
                            val resolvedLabel = labelModel ?: selectedLabelSnapshot.value?.takeIf {
                                when {
                                    selectedIdNow != null -> it._id == selectedIdNow
                                    selectedNameNow != null -> it.labelName == selectedNameNow
                                    else -> false
                                }
                            }
                            if (resolvedLabel != null) {
                                // The full label list is passed along with the chosen label, and
                                // both update and delete run the caller's action before going back
                                // to the list.
                                LabelEditSettings(
                                    themeMode = themeMode,
                                    userLabel = resolvedLabel,
                                    userLabelList = (labelListState.value).labelList,
                                    onBackClick = { currentRoute.value = "label_list_setting" },
                                    onUpdateLabel = { updated ->
                                        onUpdateLabel(updated)
                                        currentRoute.value = "label_list_setting"
                                    },
                                    onDeleteLabel = { id ->
                                        onDeleteLabel(id)
                                        currentRoute.value = "label_list_setting"
                                    },
                                )
                            } else {
                                // Closes the settings area when the label can't be resolved, once
                                // per id and name pair rather than on every recomposition.
                                LaunchedEffect(selectedIdNow, selectedNameNow) { onSettingsCloseClick() }
                            }
                        }
                        "support_setting" -> LaunchedEffect(Unit) {
                            // Settings close before the external guide page is opened through
                            // onOpenUrl with the held context. The currentRoute value itself is
                            // not changed here.
                            onSettingsCloseClick()
                            onOpenUrl(context, "https://mail.example/en/app/guide/")
                        }
                        "feedback_setting" -> LaunchedEffect(Unit) {
                            // The overlay is drawn by SettingsNavigation, so settings stay open
                            // under it, back on the main screen.
                            showFeedbackDialog.value = true
                            // Moving back to the main route takes this branch out of composition,
                            // so its Unit-keyed effect can run again the next time feedback is
                            // chosen.
                            currentRoute.value = "main_settings"
                        }
                        "about_as_setting" -> LaunchedEffect(Unit) {
                            onSettingsCloseClick()
                            // As with support, settings close first and then the about page opens
                            // through onOpenUrl.
                            onOpenUrl(context, "https://mail.example/en/app/about/")
                        }
                    }
    }
}
