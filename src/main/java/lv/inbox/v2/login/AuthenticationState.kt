/*
 * Holds the login progress flag and two tokens, which default to empty strings.
 */
package lv.inbox.v2.login

data class AuthenticationState(
    val isLoading: Boolean = false,
    val access_token:String = "",
    val refresh_token:String ="" ,

)
