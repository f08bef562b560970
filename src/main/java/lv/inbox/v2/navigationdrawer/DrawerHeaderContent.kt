/*
 * Builds the navigation drawer's content. It shows a logo above a lazy list that holds the
 * folders, the important entry, the user's labels and fixed action entries. Folders are split into
 * those whose full name is in Folder.defaultFolderList and all others, and each group keeps its
 * original order. The selection state, the view models, the coroutine scope and the drawer state
 * are passed unchanged to the important item and the label items. Folder, new-folder, new-label
 * and settings clicks go to the caller's callbacks.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.IMPORTANT_ID

@Composable
fun DrawerHeaderContent(
    folderList : List<FolderModel>,
    labelListState : State<LabelsListState>,
    selectedFolderFullName : String,
    themeMode : String,
    onFolderClick : (FolderModel) -> Unit,
    selectedLabel : State<Int>,
    envelopeListViewModel : EnvelopeListViewModel,
    labelsViewModel : LabelsViewModel,
    coroutineScope : CoroutineScope,
    drawerState : DrawerState,
    onNewFolderClick : () -> Unit,
    onNewLabelClick : () -> Unit,
    onSettingsClick : () -> Unit
) {
    // The custom theme resources supply the secondary background colour, which is applied to both
    // the outer column and the lazy list.
    val res = LocalAppCustomResources.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = Color(res.darkModeBackgroundSecondary)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Color.Unspecified as the tint draws the logo painter in its own colours instead of the
        // icon's default tint.
        Icon(
            painter = painterResource(id = R.drawable.main_logo),
            contentDescription = "Inbox ModalDrawer header logo",
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 0.dp, bottom = 16.dp),
            tint = Color.Unspecified
        )
        // Partition folderList into default and other folders, recomputed only when the inputs change.
        val defaultFolderList = Folder.defaultFolderList
        // Example: for folders A, B and C where only B's full name is in the default list, this
        // gives defaults [B] and others [A, C].
        val (defaultFolders, otherFolders) = remember(folderList, defaultFolderList) {
            val defaults = ArrayList<FolderModel>()
            val others = ArrayList<FolderModel>()
            for (each in folderList) {
                if (Folder.defaultFolderList.contains(each.fullname)) {
                    defaults.add(each)
                } else {
                    others.add(each)
                }
            }
            // The pair is destructured into defaultFolders and otherFolders above.
            defaults to others
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = Color(res.darkModeBackgroundSecondary)
                ),
        ) {
            // Keys are folder full names. LazyColumn needs distinct keys across all its items, so
            // full names must not repeat within folderList.
            items(
                count = defaultFolders.size,
                key = { index -> defaultFolders[index].fullname },
                itemContent = { index -> DefaultFolderItemContent(defaultFolders, selectedFolderFullName, themeMode, onFolderClick)(this, index) }
            )
            // The divider is emitted only when at least one non-default folder exists. With no
            // such folders, the default folders lead straight into the section divider.
            if (otherFolders.isNotEmpty()) {
                item {
                    OtherFoldersDivider()
                }
            }
            items(
                count = otherFolders.size,
                key = { index -> otherFolders[index].fullname },
                itemContent = { index -> OtherFolderItemContent(otherFolders, selectedFolderFullName, themeMode, onFolderClick)(this, index) }
            )
            // This divider always separates the folder rows from the important entry and labels,
            // even when folderList is empty.
            item {
                SectionDivider()
            }
            item {
                // The important item receives the same selection state, view models, scope and
                // drawer state as the label rows. Its Content is called with the item as receiver.
                with(NavigationDrawerImportantItem(
                    selectedLabel,
                    envelopeListViewModel,
                    labelsViewModel,
                    selectedFolderFullName,
                    coroutineScope,
                    drawerState
                )) { Content() }
            }
            // This check runs before filtering. A list that holds only the excluded label
            // therefore yields no label rows but still shows LabelsDivider.
            if (labelListState.value.labelList.isNotEmpty()) {
                // The label with id 101 is not listed in the drawer.
                val visibleLabels = labelListState.value.labelList.filter { it._id != IMPORTANT_ID }
                // Each key is the label's _id, falling back to the label's hashCode when _id is
                // null.
                items(
                    count = visibleLabels.size,
                    key = { index -> visibleLabels[index]._id ?: visibleLabels[index].hashCode() },
                    itemContent = { index ->
                        DrawerLabelItemContent(
                            visibleLabels,
                            selectedLabel,
                            envelopeListViewModel,
                            labelsViewModel,
                            selectedFolderFullName,
                            coroutineScope,
                            drawerState
                        )(this, index)
                    }
                )
                item {
                    LabelsDivider()
                }
            }
            // The new-folder, new-label and settings entries and the footer divider always close
            // the list, in this order.
            item { with(NewFolderItem(onNewFolderClick)) { Content() } }
            item { with(NewLabelItem(onNewLabelClick)) { Content() } }
            item { with(SettingsItem(onSettingsClick)) { Content() } }
            item { FooterDivider() }
        }
    }
}
