/*
 * Carries the HTTP status code of a user data request rejected for authentication.
 */
package lv.inbox.v2.userdata

class UserDataAuthException(val statusCode: Int) :
    RuntimeException("User data request failed with auth status $statusCode")
