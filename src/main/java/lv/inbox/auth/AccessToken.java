/*
 * Carries an access token, its expires_in value and a refresh token in public final fields, which
 * can be read directly or through the getters.
 */
package lv.inbox.auth;

import kotlinx.serialization.Serializable;

@Serializable
public class AccessToken {
    public final String access_token;
    public final int expires_in;
    public final String refresh_token;

    public AccessToken() {
        // Leaves both strings null and the lifetime 0.
        this(null, 0, null);
    }

    public AccessToken(String accessToken, int expiresIn, String refreshToken) {
        this.access_token = accessToken;
        this.expires_in = expiresIn;
        this.refresh_token = refreshToken;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public int getExpire() {
        return expires_in;
    }
}
