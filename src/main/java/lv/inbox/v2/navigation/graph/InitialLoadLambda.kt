/*
 * Starts the envelope load for the "INBOX" folder and measures how long that call takes to return.
 */
package lv.inbox.v2.navigation.graph

import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

class InitialLoadLambda(
    private val envelopeViewModel: EnvelopeListViewModel
) {
    operator fun invoke() {
        val startMillis = System.currentTimeMillis()
        envelopeViewModel.initialLoadData("INBOX")
        // Covers only the time until initialLoadData returns.
        val elapsedMillis = System.currentTimeMillis() - startMillis
        "✅ initialLoadData completed in ${elapsedMillis}ms"
    }
}
