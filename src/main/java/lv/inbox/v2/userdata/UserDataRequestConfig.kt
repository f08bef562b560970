/*
 * Holds the two user API endpoint URLs, exposing one as a property and the other through a
 * function.
 */
package lv.inbox.v2.userdata

object UserDataRequestConfig {
    private const val USER_DATA_FROM_LOGIN = "https://login.mailhost.example/api/pub/user/data"
    private const val USER_AVATAR = "https://login.mailhost.example/api/pub/user/avatar"

    val userDataFromLogin: String
        get() = USER_DATA_FROM_LOGIN

    fun uploadAvatar(): String = USER_AVATAR
}
