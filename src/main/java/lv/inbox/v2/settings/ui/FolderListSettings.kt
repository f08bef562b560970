/*
 * Builds a settings screen that lists mail folders, taken from the view model's folder list state,
 * under a top bar with a back button. The list ends with an entry for adding a new folder. Before
 * display, reorderFolders moves spam and trash to just after outbox. Each row gets its icon from
 * getFolderIcon and a translated label, plus a mute image when push is off. Test tags on the back
 * button, the rows and the new-folder entry let UI tests find them.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.R
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.navigationdrawer.AddNew

/**
 * Holds no state of its own: the folders come from folderViewModel, and every action goes back to
 * the caller through the three callbacks.
 */
@Composable
fun FolderListSettings(
    folderViewModel: FolderViewModel,
    themeMode: String,
    onSettingsCloseClick: () -> Unit,
    onFolderClick: (FolderModel) -> Unit,
    onNewFolderClick: () -> Unit
) {
    // The theme wraps the whole scaffold so that LocalAppCustomResources, read in the list
    // background and in each row, resolves inside it.
    JetPackComposeTheme(themeMode = themeMode) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = "Folders"
                        )
                    },
                    navigationIcon = {
                        IconButton(
                            onClick = {
                                onSettingsCloseClick()
                            },
                            modifier = Modifier.testTag("folder_list_settings_back")
                        ) {
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = "Back Arrow icon"
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent
                    )
                )
            }
        ) { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(
                        Color(LocalAppCustomResources.current.darkModeBackgroundSecondary)
                    )
                ) {
                    // The order of the reordered list is the display order of the rows; the raw
                    // list from the view model is never shown directly.
                    val folders = reorderFolders(folderViewModel.folderListState.value.folderList)
                    items(folders) { folderListItem ->
                        FolderSettingItem(folderListItem, { onFolderClick(it) })
                    }

                    // This item comes after every folder row, so the new-folder entry is always
                    // the last element of the list.
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("folder_list_settings_new_folder"),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The string comes from lv.inbox.mailapp.R, while the drawable comes
                            // from the theme's imported R.
                            AddNew(
                                onClick = onNewFolderClick,
                                textResource = lv.inbox.mailapp.R.string.new_folder,
                                painterResource = R.drawable.add_new_folder_icon
                            )
                        }
                    }
                }
            }
    }
}

/**
 * Draws one clickable row: a 24dp icon slot, a label that takes the remaining width, and an
 * optional 24dp mute icon at the end.
 */
@Composable
fun FolderSettingItem(
    folder: FolderModel,
    onFolderClick: (FolderModel) -> Unit,
) {
    val context = LocalContext.current
    // The tag swaps "/", "." and "@" for "_" in fullname, then lowercases it; for example
    // "INBOX/Old.mail@x" becomes "folder_list_settings_item_inbox_old_mail_x".
    val testTag = "folder_list_settings_item_${folder.fullname
        .replace("/", "_")
        .replace(".", "_")
        .replace("@", "_")
        .lowercase()}"

    // height(44.dp) fixes the row height after fillMaxSize. Because clickable comes before
    // padding, the 16dp side padding is also part of the touch area.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .height(44.dp)
            .testTag(testTag)
            .clickable { onFolderClick(folder) }
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .wrapContentSize()
                .width(24.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(getFolderIcon(folder)),
                contentDescription = "Folder icon",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }

        // weight(1f, true) makes the label fill the space between the two icon slots, which pushes
        // the mute icon to the far end. The label is looked up from folder.name, not fullname.
        Text(
            modifier = Modifier
                .weight(1f, true)
                .padding(start = 16.dp, bottom = 2.dp),
            text = Folder.getTranslationIdByFolder(folder.name, context),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp,
            )
        )
        // When push is enabled, the row ends with the label and has no trailing slot.
        if (!folder.pushEnabled) {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .width(24.dp)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp),
                    painter = painterResource(id = R.drawable.folder_mute_icon),
                    contentDescription = "Folder image description",
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

/**
 * Marked composable because it reads the LocalAppCustomResources composition local. Folders that
 * are not special fall back to the default icon unless their name is exactly "Draft" or "Outbox".
 * Special folders are matched by exact, case-sensitive name, and unknown names also get the
 * default. For example, isSpecial=false with name "Outbox" gives folderOutbox, while
 * isSpecial=false with name "Sent" gives folderDefault.
 */
@Composable
fun getFolderIcon(folder: FolderModel): Int {
    if (!folder.isSpecial && folder.name != "Draft" && folder.name != "Outbox") {
        return LocalAppCustomResources.current.folderDefault
    }

    return when (folder.name) {
        "INBOX" -> LocalAppCustomResources.current.folderInbox
        "Outbox" -> LocalAppCustomResources.current.folderOutbox
        "Sent" -> LocalAppCustomResources.current.folderSent
        "Trash" -> LocalAppCustomResources.current.folderTrash
        "Draft" -> LocalAppCustomResources.current.folderDraft
        "Social" -> LocalAppCustomResources.current.folderSocial
        "Lists" -> LocalAppCustomResources.current.folderLists
        "Spam" -> LocalAppCustomResources.current.spamIconFolder
        else -> LocalAppCustomResources.current.folderDefault
    }
}

/**
 * Moves "INBOX/spam" and then "INBOX/trash" to just after "INBOX/outbox", leaving all other
 * folders in their order. Trace: [INBOX, INBOX/trash, INBOX/outbox, INBOX/sent, INBOX/spam]
 * becomes [INBOX, INBOX/outbox, INBOX/sent] after removal; insertIndex is 2, giving [INBOX,
 * INBOX/outbox, INBOX/spam, INBOX/trash, INBOX/sent].
 */
fun reorderFolders(folders: List<FolderModel>): List<FolderModel> {
    val mutableList = folders.toMutableList()

    // The index is only used to check that outbox exists. Without outbox, the input list itself is
    // returned untouched, even if spam or trash are present.
    val outboxIndex = mutableList.indexOfFirst { it.fullname == "INBOX/outbox" }
    if (outboxIndex == -1) return folders

    // Matching is by exact fullname, and find takes the first match. A missing spam or trash is
    // simply not inserted.
    val spamFolder = mutableList.find { it.fullname == "INBOX/spam" }
    val trashFolder = mutableList.find { it.fullname == "INBOX/trash" }

    // Remove items being moved
    listOfNotNull(spamFolder, trashFolder).forEach { mutableList.remove(it) }

    // Spam or trash may have stood before outbox, so look it up again after removal
    var insertIndex = mutableList.indexOfFirst { it.fullname == "INBOX/outbox" } + 1

    // Insert SPAM first
    spamFolder?.let {
        // Incrementing after the insert makes trash land right after spam rather than in front of
        // it.
        mutableList.add(insertIndex, it)
        insertIndex++
    }

    // Insert TRASH second
    trashFolder?.let {
        mutableList.add(insertIndex, it)
    }

    // Returns a read-only copy, so later changes to mutableList cannot reach the caller.
    return mutableList.toList()
}

/**
 * Renders a single row in light mode. pushEnabled = true means no mute icon is drawn, and the
 * click lambda is left empty.
 */
@Preview
@Composable
fun FolderSettingItemPreview() {
    JetPackComposeTheme(
        themeMode = "light"
    ) {
        FolderSettingItem(
            folder = FolderModel(
                fullname = "Inbox/someFolder",
                name = Folder.MAILBOX_INBOX,
                pushEnabled = true,
                unread = 1
            )
        ) {

        }

    }
}
