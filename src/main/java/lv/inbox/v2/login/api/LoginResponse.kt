/*
 * Token pair whose fields fall back to empty strings when absent from decoded input.
 */
package lv.inbox.v2.login.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
	val accessToken: String = "",
	val refreshToken: String = ""
)
