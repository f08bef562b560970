/*
 * Checks that the token-request maps for an authorization code and for a refresh token each hold
 * exactly the grant type, that token and AppConfig's client id; map equality fails on any extra or
 * missing key.
 */
package lv.inbox.mailapp.rest.retrofit

import lv.inbox.v2.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Test

class Oauth2RequestParamBuilderTest {
    @Test
    fun codeAndRefreshGrantsSendTheirTokenAndTheClientId() {
        val builder = Oauth2RequestParamBuilder()
        assertEquals(
            mapOf("grant_type" to "authorization_code", "code" to "c0de", "client_id" to AppConfig.oauthClientID),
            builder.accessTokenParamsByCode("c0de"),
        )
        assertEquals(
            mapOf("grant_type" to "refresh_token", "refresh_token" to "r3fresh", "client_id" to AppConfig.oauthClientID),
            builder.accessTokenParamsByRefreshToken("r3fresh"),
        )
    }
}
