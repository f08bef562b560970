/*
 * Login and logout events, each a single object with no state.
 */
package lv.inbox.v2.login

sealed class AuthenticationEvents {
    object OnLogin : AuthenticationEvents()

    object OnLogOut : AuthenticationEvents()
}
