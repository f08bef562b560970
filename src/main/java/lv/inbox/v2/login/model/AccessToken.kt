package lv.inbox.v2.login.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OAuth 2.0 access and refresh token
 *
 * @property accessToken OAuth 2.0 token
 * @property expiresIn access token expire time in seconds
 * @property refreshToken refresh token used after access token has expired
 *
 */
@Serializable
data class AccessToken(
	@SerialName("access_token")
	val accessToken: String,
	@SerialName("expires_in")
	val expiresIn: Int = 0,
	@SerialName("refresh_token")
	val refreshToken: String
)
