/*
 * Requests labels from the server through the labels view model and records the wall-clock
 * milliseconds until that call returns.
 */
package lv.inbox.v2.navigation.graph

import lv.inbox.v2.labels.data.server.LabelsViewModel

class LoadLabelsLambda(
    private val labelsViewModel: LabelsViewModel
) {
    operator fun invoke() {
        val startMillis = System.currentTimeMillis()
        labelsViewModel.getLabelsFromServer()
        val elapsedMillis = System.currentTimeMillis() - startMillis
        "✅ getLabelsFromServer completed in ${elapsedMillis}ms"
    }
}
