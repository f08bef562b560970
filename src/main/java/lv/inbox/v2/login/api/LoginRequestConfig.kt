/*
 * Builds the endpoint addresses for token requests, mailbox info, device unregistering and logout.
 * Each address is passed through AppConfig.url before it is returned.
 */
package lv.inbox.v2.login.api

import lv.inbox.v2.AppConfig

@Suppress("UnnecessaryAbstractClass")
object LoginRequestConfig {

	/**
	 * Default userId for mailboxInfo in Oauth2ApiService.
	 */
	const val AUTHORIZING_EMAIL = "authorizing@mailservice.example"

	fun requestTokenFromServer(): String {
		return AppConfig.url("https://login.mailservice.example/oauth2/token")
	}

	fun mailboxInfo(userId: String): String {
		return AppConfig.url("https://mapi.mailservice.example/mailbox/$userId/info")
	}

	fun unregisterByDeviceId(deviceId: String): String {
		return AppConfig.url("https://mapi.mailservice.example/tokens/deviceid/$deviceId")
	}

	fun deleteToken(): String {
		return AppConfig.url("https://login.mailservice.example/api/pub/user/logout")
	}
}
