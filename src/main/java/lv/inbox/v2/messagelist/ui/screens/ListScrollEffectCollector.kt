package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

internal class ListScrollEffectCollector(
    private val listState: LazyListState,
    private val labelsViewModel: LabelsViewModel,
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val selectedFolderForSync: String,
) : FlowCollector<Unit> {

    /**
     * Each emission refreshes what the list shows. An active search takes precedence over the
     * selected label.
     */
    override suspend fun emit(value: Unit) {
        // A full reload happens only at the top: the first item is visible and scrolled less than
        // 100 px into.
        val shouldReloadList =
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset < 100
        val label = labelsViewModel.selectedLabel.value.toInt()
        if (envelopeListViewModel.isSearchActive()) {
            envelopeListViewModel.refreshCurrentSearch("list_shouldReloadList_search")
        } else {
            // Ids 99, 100, 101 and 103 map to fixed queries. Any other id is searched as LABEL
            // plus the id, so 7 gives "LABEL7". Only 103 uses shouldReloadList.
            when (label) {
                ALL_LABELS -> envelopeListViewModel.refreshEnvelopeList(
                    selectedFolderForSync,
                    shouldReloadList,
                    "list_shouldReloadList"
                )
                ATTACHMENT_ID -> envelopeListViewModel.advancedSearch(
                    "ATTACHMENT",
                    selectedFolderForSync
                )
                UNREAD_ID -> envelopeListViewModel.getEnvelopeByQuery(
                    selectedFolderForSync,
                    "UNSEEN"
                )
                IMPORTANT_ID -> envelopeListViewModel.advancedSearch(
                    "IMPORTANT",
                    selectedFolderForSync
                )
                else -> envelopeListViewModel.advancedSearch(
                    "LABEL$label",
                    selectedFolderForSync
                )
            }
        }
    }
}
