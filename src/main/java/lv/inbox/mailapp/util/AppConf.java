/*
 * Supplies app configuration: most values are fixed endpoint and ID strings, while a few are read
 * lazily from the appconf XML resource and cached in conf. The OAuth authorize and sign-up URLs
 * are built by concatenation and carry the hashed device ID from AndroidUtils.getId, which is why
 * the instance keeps a Context.
 */
package lv.inbox.mailapp.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.github.dmstocking.optional.java.util.Optional;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lv.inbox.mailapp.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Retrieves configuration parameters from res/xml/appconf.xml
 * 
 * 
 */
public class AppConf {
	
	private static String TAG = AppConf.class.getCanonicalName();
	private static AppConf instance;
	
	/**
	 * 50 * 1024 * 1024 = 52428800 bytes, the same value getMaxMessageSize returns as a literal.
	 */
	public static long DEFAULT_MAX_MESSAGE_SIZE = 50 * 1024 * 1024;

	private Context context;
	private Map<String, String> conf;
	
	public AppConf(Context ctx) {
		this.context = ctx;
	}

	@Deprecated
	public static synchronized AppConf get(final Context ctx) {
		// The first caller's Context is kept for the life of the process; any Context passed in
		// later calls is ignored.
		if (instance == null)
			instance = new AppConf(ctx);
		return instance;
	}

	public String getMapiEndpoint() {
		return "https://api.mailhost.example";
	}

	public String getAdsConsumer() {
		return Optional.ofNullable("YOUR_ADS_CONSUMER_ID").orElse("");
	}

	public String getPurchaseId() {
		return Optional.ofNullable("YOUR_PURCHASE_ID").orElse("");
	}

	public String getAdsBannerEndpoint() {
		return "https://ads.bannerhost.example";
	}
	
	public String getOauthTokenEndPoint() {
		return "https://login.mailhost.example/oauth2/token";
	}

	public String getFullAuthorizeEndpoint(final String tokenId){
			// tokenId becomes the OAuth state parameter; for tokenId "abc" the query reads
			// "?client_id=...&response_type=code&state=abc&scope=mail&..." followed by the device
			// ID.
			return this.getOauthAuthorizeEndPoint() + "?client_id=" + this.getOauthClientID() +
					"&response_type=code&state=" + tokenId + "&scope=mail" +
					"&native_view=1&nosession=1&service=mapi_android&deviceID=" +
					AndroidUtils.getId(context);
	}

	public String getFullSignUpEndpoint(final String tokenId){
		final String authorizationEndpoint = this.getOauthAuthorizeEndPoint() + "?client_id=" + this.getOauthClientID() +
				"&response_type=code&state=" + tokenId + "&scope=mail" +
				"&native_view=1&nosession=1&service=mapi_android&deviceID=" +
				AndroidUtils.getId(context);
		try {
			// The whole authorize URL is encoded so its own "?", "&" and "=" become %3F, %26 and
			// %3D and stay inside the single success_url value instead of splitting the outer
			// query.
			final String encodedEndpoint = URLEncoder.encode(authorizationEndpoint, "UTF-8");
			return this.getSignUpEndPoint() + "?success_url=" + encodedEndpoint;
		}catch (Exception e){
			// If encoding throws, the raw URL is appended as is.
			return this.getSignUpEndPoint() + "?success_url=" + authorizationEndpoint;
		}
	}

	public String getOauthAuthorizeEndPoint() {
		return lv.inbox.v2.AppConfig.url("https://login.mailhost.example/oauth2/authorize");
	}

	public String getSignUpEndPoint() { return lv.inbox.v2.AppConfig.url("https://login.mailhost.example/oauth2/signup"); }
	
	public String getOauthClientID() {
		return "YOUR_OAUTH_CLIENT_ID";
	}
	
	public String getFeedbackEmail() {
		return "feedback@mailhost.example";
	}
	
	public String getFeedbackSubject() {
		return "Android Native Application Feedback";
	}

	public String getAccountType() {
		return context.getString(R.string.accountType);
	}
	
	public String getContentAuthority() {
		return "lv.inbox.provider.v3";
	}

	public int getAdsPortalId() { return 87; }

	public String maxAttachmentBytes() {
		return this.getParsed().get("maxAttachementBytes");
	}

	public String getGCMSenderId(){
		return this.getParsed().get("GCMSenderID");
	}

	public String getGELFHost(){
		return this.getParsed().get("GELFEndPoint");
	}

	public String getAppVersionCheckUri(){
		return this.getParsed().get("appVersionCheckUri");
	}

	private Map<String,String> getParsed() {
		// Parsing runs only once per instance; later calls reuse the cached map.
		if (this.conf != null) return this.conf;
		this.conf = new HashMap<String, String>();
		final XmlResourceParser parser = context.getResources().getXml(R.xml.appconf);
		try {
			int eventType = parser.getEventType();
			String key = null;
			//read conf in key->value format
			while (eventType != XmlPullParser.END_DOCUMENT) {
			    // A start tag sets the current key and an end tag clears it, so only text directly
			    // inside an element is stored: <GCMSenderID>123</GCMSenderID> gives "GCMSenderID"
			    // -> "123". A repeated element overwrites the earlier value.
			    if (eventType == XmlPullParser.START_TAG) {
			    	key = parser.getName();
			    } else if (eventType == XmlPullParser.END_TAG){
			    	key = null;
			    } else if(eventType == XmlPullParser.TEXT && key != null) {
			    	this.conf.put(key, parser.getText());
			    }
			    eventType = parser.next();
			}
		} catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
			// Resetting conf to null makes the next call parse again, while this call returns an
			// empty map, so every getter returns null.
			this.conf = null;
			return new HashMap<String, String>();
		} finally {
			// The parser is closed on both the success path and the failure path.
			parser.close();
		}
		return this.conf;
	}

	public String getLoginEndPoint() {
		return "https://login.mailhost.example";
	}

	public boolean isAdsEnabled() {
		return false;
	}

	public String getCalendarEndPoint() {
		return "https://calendar.mailhost.example/dav/cal";
	}

	public boolean isGelfEnabled() {
		// parseBoolean yields true only for "true" in any letter case; a missing key gives null,
		// which parses as false.
		return Boolean.parseBoolean(this.getParsed().get("gelfEnabled"));
	}

	public String getUA() {
		// For an app name "Mail" at version code 5, this gives "mail.MailAppANDR/5"; if the
		// version lookup fails, the string ends in "/0".
		return context.getString(R.string.app_name).toLowerCase() + ".MailAppANDR/" + AndroidUtils.getAppVerionCode(context);
	}

	public long getMaxMessageSize() {
		return 52428800;
	}

	public boolean isNewContactSyncEnabled() {
		return true;
	}
}
