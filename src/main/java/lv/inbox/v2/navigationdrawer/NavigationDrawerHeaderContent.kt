/*
 * Renders the navigation drawer header by handing its captured view models, theme, locale, drawer
 * state and selected folder to NavigationDrawerHeader. Every value is a constructor val, so a
 * changed selection, theme or locale only shows up in a new instance. The three MutableState flags
 * are shared with the code that reads them.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.util.Locale
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

internal class NavigationDrawerHeaderContent(
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val themeMode: String,
    private val locale: Locale,
    private val labelsViewModel: LabelsViewModel,
    private val drawerState: DrawerState,
    private val selectedFolder: String,
    private val folderViewModel: FolderViewModel,
    private val onFolderSelected: (FolderModel) -> Unit,
    private val showNewLabelLayout: MutableState<Boolean>,
    private val showNewFolderLayout: MutableState<Boolean>,
    private val showSettingsLayout: MutableState<Boolean>
) {
    /**
     * Declared on ColumnScope, so it can only be called from inside a Column's content lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        NavigationDrawerHeader(
            envelopeListViewModel = envelopeListViewModel,
            themeMode = themeMode,
            local = locale,
            labelsViewModel = labelsViewModel,
            drawerState = drawerState,
            selectedFolderFullName = selectedFolder,
            folderViewModel = folderViewModel,
            onFolderClick = onFolderSelected,
            onNewLabelClick = { showNewLabelLayout.value = true },
            onNewFolderClick = { showNewFolderLayout.value = true },
            onSettingsClick = { showSettingsLayout.value = true },
        )
    }
}
