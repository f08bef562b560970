package lv.inbox.v2.navigation

import lv.inbox.v2.labels.data.server.LabelsViewModel

/** Refreshes user labels from server. */
private suspend fun refreshLabels(labelsViewModel: LabelsViewModel) {
    // Any exception from the view model call reaches the caller.
    labelsViewModel.getLabelsFromServer()
}
