package lv.inbox.v2.navigation.graph

import lv.inbox.v2.login.AuthenticationViewModel

class LoadMailBoxInfoLambda(
    private val authenticationViewModel: AuthenticationViewModel
) {
    operator fun invoke() {
        // Measures wall-clock time only until loadMailBoxInfo returns to this caller.
        val startMillis = System.currentTimeMillis()
        authenticationViewModel.loadMailBoxInfo()
        val elapsedMillis = System.currentTimeMillis() - startMillis
        "✅ loadMailBoxInfo completed in ${elapsedMillis}ms"
    }
}
