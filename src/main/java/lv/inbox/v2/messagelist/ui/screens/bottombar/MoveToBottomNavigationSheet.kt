/*
 * Shows a modal bottom sheet that lists the mail folders a message can be moved to, styled by the
 * given theme mode and locale. MoveToBottomNavigationSheet wraps MoveToFolder in a fully expanded
 * ModalBottomSheet and passes each folder tap straight to the caller. Dismissing the sheet calls
 * the caller's callback first and then hides the sheet. MoveToFolder removes the outbox, then
 * lists folders named in Folder.defaultFolderList, a divider, and the remaining folders.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.folderlist.model.FolderModel
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun MoveToBottomNavigationSheet(
    themeMode: String,
    locale: Locale? = Locale.getDefault(),
    folderList: List<FolderModel>,
    onFolderCLick: (FolderModel) -> Unit,
    onDismiss: () -> Unit
) {
    // A null locale falls back to the device default, so the theme always gets a concrete Locale.
    JetPackComposeTheme(themeMode, locale ?: Locale.getDefault()) {
        val scope = rememberCoroutineScope()
        // Skipping the partially expanded stop makes the sheet open straight to full height.
        val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = {
                scope.launch {
                    // The caller is told about the dismissal first. hide() then suspends in this
                    // scope while the sheet animates out.
                    onDismiss.invoke()
                    state.hide()
                }
            },
            modifier = Modifier.semantics {
                // This exposes Compose test tags as Android resource ids, so UI automation can
                // find nodes inside the sheet.
                testTagsAsResourceId = true
            },
            sheetState = state,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),
            content = {
                MoveToFolder(
                    folderList = folderList,
                    onFolderCLick = onFolderCLick
                )
            }
        )
    }
}

@Preview
@Composable
fun MoveToBottomNavigationSheetPreview() {
    // The preview uses two sample folders to show both list sections.
    JetPackComposeTheme("light") {
        MoveToBottomNavigationSheet(
            themeMode = "light",
            folderList = listOf(
                FolderModel(
                    fullname = "INBOX",
                    name = "INBOX",
                    total = 5
                ),
                FolderModel(
                    fullname = "INBOX/Archive",
                    name = "Archive",
                    total = 77
                )
            ),
            onFolderCLick = {},
            onDismiss = {}
        )
    }
}

/**
 * The clickable rows are built without a remembered interaction source, and this suppresses the
 * lint check about that.
 */
@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun MoveToFolder(
    folderList: List<FolderModel>,
    onFolderCLick: (FolderModel) -> Unit
) {
    val context = LocalContext.current
    val defaultFolderList = Folder.defaultFolderList
    // The outbox is never a move target; the rest is split into default and user folders
    val (defaultFolders, otherFolders) = remember(folderList, defaultFolderList) {
        // partition keeps list order within each group. For example, [A, INBOX/outbox, B], with
        // only A's fullname in the default list, becomes defaults [A] and others [B].
        folderList
            .filter { it.fullname != "INBOX/outbox" }
            .partition { Folder.defaultFolderList.contains(it.fullname) }
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Keys must be unique across the whole LazyColumn, so duplicate fullname values would make
        // the list throw.
        items(defaultFolders, key = { it.fullname }) { folder ->
            Text(
                text = Folder.getTranslationIdByFolder(folder.name, context),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onFolderCLick(folder) }
                    .padding(16.dp)
            )
        }
        // The divider appears only when user folders follow, so a list of default folders alone
        // has no trailing line.
        if (otherFolders.isNotEmpty()) {
            item {
                HorizontalDivider()
            }
        }
        // These rows match the default rows. Labels come from the folder name, resolved against
        // the current context.
        items(otherFolders, key = { it.fullname }) { folder ->
            Text(
                text = Folder.getTranslationIdByFolder(folder.name, context),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onFolderCLick(folder) }
                    .padding(16.dp)
            )
        }
    }
}
