package lv.inbox.v2

/**
 * Every value is const, so it is inlined at each use site at compile time; changing one needs
 * dependents recompiled.
 */
object AppConfig {
    // OAuth Provider
    const val oauthClientID = "YOUR_OAUTH_CLIENT_ID"
    /**
     * The authorize, token and sign-up endpoints share one host with the prefs and label
     * endpoints.
     */
    const val oauthAuthorizeEndPoint = "https://login.mailservice.example/oauth2/authorize"
    const val oauthTokenEndpoint = "https://login.mailservice.example/oauth2/token"
    const val oauthSignUpEndPoint = "https://login.mailservice.example/oauth2/signup"

    // Ads
    const val adsEnabled = false  // Enable banner ads
    const val adsBannerEndpoint = "https://b.adnetwork.example"
    const val adsPortalId = 87
    const val adsConsumer = "YOUR_ADS_CONSUMER_ID"

    // Preferences and account
    const val prefsEndPoint = "https://login.mailservice.example/prefs"
    const val accountType = "lv.inbox.account"

    // FILE SERVER
    const val filesServer = "webdav.mailservice.example"

    // LINK PROXY
    const val unknownLinkProxyEndPoint = "https://email.mailservice.example/link-proxy?url="

    // Calendar
    const val calendarEndPoint = "https://calendar.mailservice.example/dav/cal"

    // Label API
    const val labelEndPoint = "https://login.mailservice.example/prefs/v1"

    // MAPI
    const val mapiEndpoint = "https://mapi.mailservice.example"

    // Feedback email subject
    const val feedbackSubject = "Android Native Application Feedback"

    // Feedback email
    const val feedbackEmail = "feedback@mailservice.example"

    // Promo email
    const val promotionEmail = "promotions@mailservice.example"

    // company
    const val company = "https://company.mailservice.example/"

    // news
    const val newsEndPoint = "https://news.mailservice.example/"

    // support
    const val support = "https://help.mailservice.example/"

    // privacy policy
    const val privatePolicyEndPoint = "https://help.mailservice.example/?keyword=privacy_policy"

    // Max message size 50 MB
    const val maxMessageSize = 52428800

    // subscription
    const val subscriptionEndPoint = "https://billing.mailservice.example/premium/mail"

    // subscription/Purchase
    const val purchaseSubscriptionEndpoint = "https://purchase.mailservice.example/api/google/"
    const val purchaseId = "YOUR_PURCHASE_ID"

    // Enable new contacts sync
    const val newContactSyncEnabled = true

    // for FCM
    const val GCMSenderID = "YOUR_GCM_SENDER_ID"
    const val serverClientId: String = "YOUR_SERVER_CLIENT_ID"
    /**
     * Compile-time constant like the rest, so it can appear in annotations and other constant
     * expressions.
     */
    const val contentAuthority = "lv.inbox.provider.v3"

    /**
     * The one setting that points every server host the code names at the stand-in servers
     * (stubs/server): the system property "inbox.server", for instance http://127.0.0.1:8080.
     * Unset, a URL stays as the code names it; set, https://<host>/<path> becomes
     * <server>/<host>/<path>. A URL already pointed there stays as it is.
     */
    @JvmStatic
    fun url(url: String): String {
        val server = System.getProperty("inbox.server") ?: return url
        if (url.startsWith(server)) return url
        val match = Regex("^https?://([^/?#]+)(.*)$").find(url) ?: return url
        return server.trimEnd('/') + "/" + match.groupValues[1] + match.groupValues[2]
    }
}
