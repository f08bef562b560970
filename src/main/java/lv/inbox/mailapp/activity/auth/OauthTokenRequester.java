/*
 * Exchanges an OAuth 2 authorization code or a refresh token for an access token. Both public
 * entry points build a parameter map with Oauth2RequestParamBuilder, flatten it into name/value
 * pairs and hand it, with the token endpoint from AppConf, to the getAccessToken inherited from
 * MailRestClient. The result comes back as the nested AccessToken value object.
 */
package lv.inbox.mailapp.activity.auth;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lv.inbox.mailapp.rest.MailRestClient;
import lv.inbox.mailapp.rest.retrofit.Oauth2RequestParamBuilder;
import lv.inbox.mailapp.util.AppConf;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OauthTokenRequester extends MailRestClient
{
    private final static String TAG = OauthTokenRequester.class.getName();

    private final AppConf appConf;

    public OauthTokenRequester(AppConf appConf, Context context)
    {
        super(null, context);
        this.appConf = appConf;
    }

    public AccessToken getAccessTokenByCode(
        String oauthCode)
        throws Exception
    {
        return getAccessToken(new Oauth2RequestParamBuilder().accessTokenParamsByCode(oauthCode));
    }

    public AccessToken getAccessTokenByRefreshToken(
        String refreshToken)
        throws Exception
    {
        return getAccessToken(new Oauth2RequestParamBuilder().accessTokenParamsByRefreshToken(refreshToken));
    }

    /**
     * Copies every map entry into a new list in the map's iteration order, so an empty map gives
     * an empty parameter list. The call must say super explicitly, because this private overload
     * has the same name as the inherited method it delegates to.
     */
    private AccessToken getAccessToken(Map<String, String> fields)
        throws Exception
    {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        return super.getAccessToken(appConf.getOauthTokenEndPoint(), params);
    }

    /**
     * Immutable holder whose field names match the standard OAuth 2 token response keys. The
     * no-argument constructor leaves both strings null and the expiry at 0.
     */
    public static class AccessToken
    {
        private final String access_token;

        private final int expires_in;

        private final String refresh_token;

        public AccessToken()
        {
            this(null, 0, null);
        }

        public AccessToken(String access_token, int expires_in, String refresh_token)
        {
            this.access_token = access_token;
            this.expires_in = expires_in;
            this.refresh_token = refresh_token;
        }

        public String getAccessToken()
        {
            return access_token;
        }

        /**
         * Returns expires_in exactly as stored, with no unit conversion.
         */
        public int getExpire()
        {
            return expires_in;
        }

        public String getRefreshToken()
        {
            return refresh_token;
        }
    }

}
