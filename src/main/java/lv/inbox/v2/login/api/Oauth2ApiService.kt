package lv.inbox.v2.login.api

import lv.inbox.v2.login.api.LoginRequestConfig.AUTHORIZING_EMAIL
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.login.model.MailboxInfo
import okhttp3.ResponseBody

/**
 * mailboxInfo defaults userId to AUTHORIZING_EMAIL, so callers may pass only the access token.
 * Kotlin forbids overrides from declaring their own defaults, so this default applies to every
 * implementation.
 */
interface Oauth2ApiService {

	/**
	 * Call server to verify user credentials and generate OAuth2 access and refresh token
	 *
	 * @param data user login credentials and information
	 *
	 * @return Access and refresh token
	 */
	suspend fun requestTokenFromServer(data: Map<String, String>, ua: String): AccessToken

	/**
	 * Check if user has correct access to mailbox
	 *
	 * @param accessToken OAuth2 access token
	 *
	 * @return Mailbox info with user email
	 *
	 */
	suspend fun mailboxInfo(userId: String = AUTHORIZING_EMAIL, accessToken: String): MailboxInfo

	/**
	 * Call server to remove current token from push notification service
	 *
	 * @param deviceId Unique device id
	 * @param accessToken Access token
	 *
	 */
	suspend fun logoutUser(
		deviceId: String,
		accessToken: String,
		unregisterByDeviceId: Boolean,
		userAgent: String
	): Boolean

	/**
	 * delete users oauth2 token
	 */
	suspend fun deleteToken(): ResponseBody
}
