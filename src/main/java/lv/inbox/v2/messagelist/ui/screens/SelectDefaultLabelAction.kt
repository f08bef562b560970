/*
 * Returns a remembered callback that hides the user-label layout and then resets the selection to
 * ALL_LABELS, which the refresh action treats as unfiltered.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lv.inbox.v2.labels.data.server.LabelsViewModel

@Composable
internal fun selectDefaultLabelAction(
    labelsViewModel: LabelsViewModel,
    showUserLabelLayout: MutableState<Boolean>
): () -> Unit = remember(labelsViewModel, showUserLabelLayout) {
    {
        showUserLabelLayout.value = false
        labelsViewModel.setSelectedLabel(ALL_LABELS)
    }
}
