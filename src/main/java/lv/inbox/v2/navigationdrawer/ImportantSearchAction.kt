/*
 * Turns a drawer click into an important-messages search across two view models, scoped to the
 * folder full name captured at construction.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.IMPORTANT_ID

internal class ImportantSearchAction(
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val labelsViewModel: LabelsViewModel,
    private val selectedFolderFullName: String,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    // Clears the query, searches the important messages and closes the drawer.
    override fun invoke() {
        envelopeListViewModel.query.value = ""
        labelsViewModel.setSelectedLabel(IMPORTANT_ID)
        // The search term is fixed; only the folder name changes between instances.
        envelopeListViewModel.advancedSearch("IMPORTANT_ALL", selectedFolderFullName)
        // Closing the drawer is a suspending call, so it is launched in the supplied scope instead
        // of running inside invoke.
        coroutineScope.launch { drawerState.close() }
    }
}
