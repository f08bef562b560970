package lv.inbox.v2.navigation.graph

import lv.inbox.v2.login.AuthenticationViewModel

class LoadMailBoxInfoLambda(
    private val authenticationViewModel: AuthenticationViewModel
) {
    operator fun invoke() {
        // Measures wall-clock time only until getMailBoxInfo returns to this caller.
        val startTime8 = System.currentTimeMillis()
        authenticationViewModel.getMailBoxInfo_2()
        val time8 = System.currentTimeMillis() - startTime8
        "✅ getMailBoxInfo completed in ${time8}ms"
    }
}
