/*
 * Wraps the navigation drawer header in a full-size Surface and hands all captured state, view
 * models, scope and click callbacks to DrawerHeaderContent. Values are fixed when the object is
 * built, and drawing happens only through the ColumnScope invoke extension, so callers call it
 * from inside a Column body.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

/**
 * Holds everything the drawer header needs so it can be built once and drawn inside a Column;
 * every value goes to DrawerHeaderContent unchanged.
 */
class NavigationDrawerHeaderSheet(
    private val folderList: List<FolderModel>,
    private val labelListSate: State<LabelsListState>,
    private val selectedFolderFullName: String,
    private val themeMode: String,
    private val onFolderClick: (FolderModel) -> Unit,
    private val selectedLabel: State<Int>,
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val labelsViewModel: LabelsViewModel,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,

    private val onNewFolderClick: () -> Unit,
    private val onNewLabelClick: () -> Unit,

    private val onSettingsClick: () -> Unit
) {
    /**
     * As a ColumnScope extension operator, an instance can be called like a function only where a
     * ColumnScope receiver is in scope; the body never uses that receiver.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // fillMaxSize makes the Surface take all the space the enclosing Column gives it, so the
        // header content draws on one full background.
        Surface(
            Modifier.fillMaxSize(),
        ) {
            // The State objects go on unread, so DrawerHeaderContent reads them itself.
            DrawerHeaderContent(
                folderList = folderList,
                labelListState = labelListSate,
                selectedFolderFullName = selectedFolderFullName,
                themeMode = themeMode,
                onFolderClick = onFolderClick,
                selectedLabel = selectedLabel,
                envelopeListViewModel = envelopeListViewModel,
                labelsViewModel = labelsViewModel,
                coroutineScope = coroutineScope,
                drawerState = drawerState,
                onNewFolderClick = onNewFolderClick,
                onNewLabelClick = onNewLabelClick,
                onSettingsClick = onSettingsClick

            )
        }
    }
}
