package lv.inbox.v2.rest.retrofit

import lv.inbox.auth.AuthenticationHelper
import lv.inbox.v2.rest.UserAuthentication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the token of userAuthentication as a Bearer token; a 401 invalidates that token, so the
 * next lookup fetches a fresh one.
 */
class AuthenticatedInterceptor(
    private val authenticationHelper: AuthenticationHelper,
    private val userAuthentication: UserAuthentication?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val auth = userAuthentication ?: return chain.proceed(chain.request())
        val response = chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer ${auth.token}").build()
        )
        if (response.code == 401) authenticationHelper.invalidateAccessToken(auth.token)
        return response
    }
}
