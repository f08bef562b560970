/*
 * Builds the form fields of the two OAuth 2.0 token requests, an authorization code exchange and a
 * refresh, each in a new map.
 */
package lv.inbox.mailapp.rest.retrofit;

import java.util.LinkedHashMap;
import java.util.Map;

import lv.inbox.v2.AppConfig;

/**
 * The form fields of the OAuth 2.0 token requests; both grants send the app's client id.
 */
public class Oauth2RequestParamBuilder {

    public Map<String, String> accessTokenParamsByCode(String code) {
        // LinkedHashMap keeps the fields in insertion order: grant_type, then the code or token,
        // then client_id.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("client_id", AppConfig.oauthClientID);
        return params;
    }

    public Map<String, String> accessTokenParamsByRefreshToken(String refreshToken) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", AppConfig.oauthClientID);
        return params;
    }
}
