/*
 * Renders the settings screen for one selected folder: a notification toggle, then folder action
 * rows for purge, mark all as read, rename and delete, each shown or hidden by exact matches on
 * the folder's fullname. Tapping an action row sets one of four remembered booleans. That flag
 * shows either a confirmation dialog, which runs the action and clears its flag on confirm, or a
 * modal bottom sheet. Both sheets share one SheetState and coroutine scope. Their contents receive
 * the flags so they can close the sheet through hideFolderSheet, which waits for the hide
 * animation before clearing both flags and running its callback.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.folderlist.model.FolderModel

/**
 * scaffoldPadding insets the whole column, selectedFolder decides which rows appear, and themeMode
 * and onSettingsCloseClick are only handed on to the two sheet contents, not used directly here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FolderSettingsScaffoldContent(
    scaffoldPadding: PaddingValues,
    selectedFolder: FolderModel,
    folderViewModel: FolderViewModel,
    onMarkAllAsReadClick: (String) -> Unit,
    themeMode: String,
    onSettingsCloseClick: () -> Unit
) {
    // The match is exact and case-sensitive on five fullnames: "INBOX/sent" counts as special,
    // while any other spelling or nesting does not. Special folders lose only the notification
    // section; the action rows below use their own checks.
    val isSpecialSystemFolder = selectedFolder.fullname == "INBOX/spam" ||
        selectedFolder.fullname == "INBOX/outbox" ||
        selectedFolder.fullname == "INBOX/sent" ||
        selectedFolder.fullname == "INBOX/trash" ||
        selectedFolder.fullname == "INBOX/draft"

    // These four flags live in remember, so they survive recomposition but reset to false when
    // this composable leaves composition. Each row only ever sets its own flag to true; closing is
    // done by the dialog lambdas, the sheet dismiss handlers or hideFolderSheet.
    val showRenameBottomSheet = remember { mutableStateOf(false) }
    val showDeleteBottomSheet = remember { mutableStateOf(false) }
    val showPurgeDialog = remember { mutableStateOf(false) }
    val showMarkAllReadDialog = remember { mutableStateOf(false) }
    // skipPartiallyExpanded = true makes the sheet open straight to full height. The same state
    // object drives both the rename and the delete sheet.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The scope is bound to this composition and is passed to the sheet contents so hiding can be
    // launched from click handlers; it is cancelled when this composable is disposed.
    val coroutineScope = rememberCoroutineScope()

    // Padding is applied before fillMaxSize so the content fills the area left inside the scaffold
    // bars rather than drawing under them.
    Column(
        modifier = Modifier
            .padding(scaffoldPadding)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (!isSpecialSystemFolder) {
            // Section header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Section headers use weight 500 while row labels use 400. The colour is read from
                // LocalAppCustomResources on every recomposition, so a change in that local
                // restyles all rows.
                Text(
                    text = stringResource(R.string.notification_preferences),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    )
                )
            }

            HorizontalDivider(
                modifier = Modifier.fillMaxWidth()
            )

            // Notifications row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.receive_notifications),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    )
                )
                // The switch has no local state: it shows selectedFolder.pushEnabled, so it only
                // moves when the caller passes a folder with a new value. The change handler is
                // built by PushToggle from the current folder and view model on each
                // recomposition.
                Switch(
                    checked = selectedFolder.pushEnabled,
                    onCheckedChange = PushToggle(selectedFolder, folderViewModel),
                    modifier = Modifier.testTag("folder_settings_notifications_switch")
                )
            }
        }

        // This gap is drawn even when the notification section is hidden, so for special folders
        // the actions header starts 24dp below the top.
        Spacer(modifier = Modifier.height(24.dp))

        // Folder actions header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.folder_actions),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 21.sp
                )
            )
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth()
        )

        // Purge all messages
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .testTag("folder_settings_purge_all")
                .clickable { showPurgeDialog.value = true }
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.Purge_all),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 21.sp
                )
            )
        }

        // Mark all as read (not for outbox)
        if (selectedFolder.fullname != "INBOX/outbox") {
            // This check is separate from isSpecialSystemFolder, and only the exact fullname
            // "INBOX/outbox" hides the row. The purge row above has no check and appears for every
            // folder. In these rows clickable comes before padding, so the tap area spans the full
            // row width, not just the padded text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("folder_settings_mark_all_read")
                    .clickable { showMarkAllReadDialog.value = true }
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.mark_all_as_read),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    )
                )
            }
        }

        // Rename & Delete (only for non-default folders)
        if (!Folder.defaultFolderList.contains(selectedFolder.fullname)) {
            // Folder.defaultFolderList is matched against the exact fullname. Folders found there
            // get no rename or delete entry, so neither sheet can be opened for them from this
            // screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("folder_settings_rename")
                    .clickable { showRenameBottomSheet.value = true }
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.rename_folder),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    )
                )
            }

            // This spacer only exists with the rename and delete rows, pushing the delete entry
            // away from rename.
            Spacer(modifier = Modifier.height(24.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("folder_settings_delete")
                    .clickable { showDeleteBottomSheet.value = true }
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The delete label uses lightModeMainDefault instead of lightModeLabelPrimary,
                // which sets it apart from every other row.
                Text(
                    text = stringResource(R.string.delete_folder),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeMainDefault),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    )
                )
            }
        }

        // Purge all messages dialog
        if (showPurgeDialog.value) {
            // The arguments are positional: message resource, a dismiss lambda that only clears
            // the flag, and a confirm lambda that performs the action.
            ConfirmationDialog(
                R.string.are_you_sure_to_purge_all_messages_in_folder,
                { showPurgeDialog.value = false },
                {
                    // The purge is requested by fullname and the flag is cleared in the same
                    // lambda. Nothing here waits for the purge, so the dialog closes as soon as
                    // the request is made.
                    folderViewModel.purgeFolder(selectedFolder.fullname)
                    showPurgeDialog.value = false
                })
        }

        // Mark all as read dialog
        if (showMarkAllReadDialog.value) {
            ConfirmationDialog(
                R.string.confirmation_mark_all_as_read,
                { showMarkAllReadDialog.value = false },
                {
                    // Unlike purge, marking as read is handed to the caller's callback with the
                    // fullname rather than sent to the view model directly.
                    onMarkAllAsReadClick(selectedFolder.fullname)
                    showMarkAllReadDialog.value = false
                })
        }

        // LocalContext can only be read during composition, so it is captured here and passed into
        // the rename sheet content as a plain parameter.
        val context = LocalContext.current

        // Rename bottom sheet
        if (showRenameBottomSheet.value) {
            // A swipe down or outside tap clears only the rename flag. The sheet runs its own hide
            // animation in that case, so hideFolderSheet is not needed on this path.
            ModalBottomSheet(
                onDismissRequest = { showRenameBottomSheet.value = false },
                sheetState = sheetState,
                containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
            ) {
                // The content gets the shared scope and sheetState and both flags, the same set of
                // arguments hideFolderSheet takes.
                FolderSettingsSheetContent(
                    themeMode = themeMode,
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    showRenameBottomSheet = showRenameBottomSheet,
                    showDeleteBottomSheet = showDeleteBottomSheet,
                    folderViewModel = folderViewModel,
                    context = context,
                    selectedFolder = selectedFolder,
                    onSettingsCloseClick = onSettingsCloseClick
                )
            }
        }

        // Delete bottom sheet
        if (showDeleteBottomSheet.value) {
            // The delete sheet uses the same sheetState and scope as the rename sheet. If both
            // flags were true at once, two sheets would be driven by one state.
            ModalBottomSheet(
                onDismissRequest = { showDeleteBottomSheet.value = false },
                sheetState = sheetState,
                containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
            ) {
                DeleteSheetContent(
                    themeMode = themeMode,
                    folderViewModel = folderViewModel,
                    selectedFolder = selectedFolder,
                    onSettingsCloseClick = onSettingsCloseClick,
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    showRenameBottomSheet = showRenameBottomSheet,
                    showDeleteBottomSheet = showDeleteBottomSheet
                )
            }
        }
    }
}

// Hides the sheet, then closes both folder sheets and runs the callback.
@OptIn(ExperimentalMaterial3Api::class)
internal fun hideFolderSheet(
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    showRenameBottomSheet: MutableState<Boolean>,
    showDeleteBottomSheet: MutableState<Boolean>,
    onHidden: () -> Unit = {}
) {
    // SheetState.hide suspends until the hide animation ends, so it must run in a coroutine. The
    // flags are cleared only after it returns, so the sheet is not removed from composition
    // mid-animation. If the scope is cancelled during hide, the steps after it do not run.
    coroutineScope.launch {
        sheetState.hide()
        // Both flags are cleared whichever sheet was open, so the caller need not know which one
        // it is closing.
        showRenameBottomSheet.value = false
        showDeleteBottomSheet.value = false
        // onHidden runs last, after both sheets are gone. For example, a navigation callback
        // passed here fires only once the sheet is already off screen. The default does nothing.
        onHidden()
    }
}
