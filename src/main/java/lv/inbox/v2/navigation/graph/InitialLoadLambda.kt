package lv.inbox.v2.navigation.graph

import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

class InitialLoadLambda(
    private val envelopeViewModel: EnvelopeListViewModel
) {
    operator fun invoke() {
        val startTime9 = System.currentTimeMillis()
        // The first load always requests the "INBOX" folder, passed by literal name.
        envelopeViewModel.initialLoadData("INBOX")
        val time9 = System.currentTimeMillis() - startTime9
        "✅ initialLoadData completed in ${time9}ms"
    }
}
