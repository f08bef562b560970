package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel

/**
 * Forwards label selection events to the ViewModel, which saves the label.
 */
internal class LabelSelectedHandler(
    private val labelsViewModel: LabelsViewModel,
) : (UserLabel) -> Unit {
    /**
     * Every selection is saved at once; nothing here filters repeats, so selecting the same label
     * again saves again.
     */
    override fun invoke(label: UserLabel) {
        labelsViewModel.saveLabel(label)
    }
}
