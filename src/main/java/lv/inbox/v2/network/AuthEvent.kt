/*
 * Events AuthBus emits: a re-login request, a refresh in progress, or a failed refresh.
 */
package lv.inbox.v2.network

sealed interface AuthEvent {
    data object RequireReauth : AuthEvent
    data class TokenRefreshing(val message: String) : AuthEvent
    data class TokenRefreshFailed(val reason: String, val userMessage: String) : AuthEvent
}
