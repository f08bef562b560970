package lv.inbox.v2.navigation.graph

import lv.inbox.v2.labels.data.server.LabelsViewModel

class LoadLabelsLambda(
    private val labelsViewModel: LabelsViewModel
) {
    operator fun invoke() {
        val startTime3 = System.currentTimeMillis()
        // Timed in wall-clock milliseconds, so a device clock change can skew the result.
        labelsViewModel.getLabelsFromServer()
        val time3 = System.currentTimeMillis() - startTime3
        "✅ getLabelsFromServer completed in ${time3}ms"
    }
}
