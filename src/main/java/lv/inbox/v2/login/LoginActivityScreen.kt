/*
 * Renders the login and sign-up entry screen and runs sign-in through an embedded WebView. On
 * resume it either asks the view model to auto-login or reveals the onboarding layout, and
 * navigation events collected from the view model move the user on, show toasts or reveal the UI.
 * Tapping log in or sign up overlays a WebView that loads the matching URL plus a language suffix,
 * and its client routes link navigations through handleUrlInterception, which hands Google and
 * Facebook links to their native SDK flows and sends other schemes to external apps. Native
 * sign-in results come back as callback URLs loaded into the same WebView. Once a finished page's
 * URL carries a code and the view model's state, onAuthenticationEvents reports the login along
 * with that page's cookies, while shared Compose state (the WebView reference, loading and error
 * flags, the pending file-chooser callback) ties these callbacks together.
 */
package lv.inbox.v2.login

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.gemius.sdk.Config
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

import java.util.Locale

import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.messagelist.util.OnLifecycleLoginEvent
import lv.inbox.v2.onboarding.ui.OnboardingScreenLayout

/**
 * Stateful entry point whose Boolean flags choose between drawing nothing while the auth check is
 * pending, the onboarding layout, and the WebView overlay on top of it.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun LoginActivityScreen(
    authenticationViewModel: AuthenticationViewModel,
    authenticationState: AuthenticationState,
    onAuthenticationEvents: (String, AuthenticationEvents, String) -> Unit,
    shouldAutoLogin: Boolean,
    onNavigationToEnvelopeList: () -> Unit,
    onNavigationToWelcome: () -> Unit,
) {
    // Either of these two flags opens the WebView overlay; with both false only the onboarding
    // layout is shown.
    var onLoginShowClick by remember { mutableStateOf(false) }
    var onSignUpShowClick by remember { mutableStateOf(false) }
    var isLogInClick by remember { mutableStateOf(false) }
    // Stays false until the resume check or a ShowLoginUI event sets it, so nothing is drawn while
    // an auto-login may still navigate away.
    var showUI by remember { mutableStateOf(false) }
    val context = LocalContext.current
    
    // Listen to navigation events from ViewModel
    LaunchedEffect(Unit) {
        // The Unit key starts this collection once, and it runs for as long as the composable
        // stays composed rather than restarting on recomposition.
        authenticationViewModel.navigationEvent.collect { event ->
            when (event) {
                NavigationEvent.NavigateToHome -> {
                    onNavigationToEnvelopeList()
                }
                NavigationEvent.NavigateToWelcome -> {
                    // Navigate to welcome screen
                    onNavigationToWelcome()
                }
                NavigationEvent.ShowLoginUI -> {
                    // Show login UI
                    showUI = true
                }
                is NavigationEvent.ShowToast -> {
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        }
    }
    
    // The showUI guard means that once the UI is visible, later ON_RESUME events skip the
    // authentication check entirely.
    OnLifecycleLoginEvent("Login") { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Check authentication when screen is resumed
                if (!showUI) {
                    authenticationViewModel.account
                    // Example: shouldAutoLogin true and addNewAccount false calls
                    // checkAndAutoLogin; shouldAutoLogin true with addNewAccount true, or
                    // shouldAutoLogin false, reveals the UI instead.
                    val addNewAccount = authenticationViewModel.addNewAccount.value
                    // Auto-login unless a new account is being added
                    if (shouldAutoLogin && !addNewAccount) {
                        authenticationViewModel.checkAndAutoLogin()
                        // Navigation will be handled by collecting navigationEvent
                    } else {
                        // Show login UI immediately (manual login required)
                        if (shouldAutoLogin.not() || addNewAccount) {
                            showUI = true
                        }
                    }
                }
            }
            else -> { /* No action needed */ }
        }
    }

    // Remembered so the instance registered below is the same one handed to logIn later;
    // LoginManager itself is a process-wide singleton.
    val callbackManager = remember { CallbackManager.Factory.create() }
    val loginManager = LoginManager.getInstance()
    var webView: WebView? by remember { mutableStateOf(null) }
    // Kept as state because the Google result handler replaces it with the Google callback URL,
    // which the WebView factory then loads if the overlay is created again.
    var userLoginUrl by remember { mutableStateOf(authenticationViewModel.loginUrl) }
    var userSignupUrl by remember { mutableStateOf(authenticationViewModel.signUpEndPointUrl) }


    /**
     * Registers the Facebook login callback so the WebView loads the callback URL with the received token
     */
    LaunchedEffect(Unit) {
    // On success the access token becomes a callback URL loaded in the current WebView with client
    // id and user agent headers; if no WebView exists yet, the result is dropped.
    loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            val url = getFinalUrlWithFacebookToken(loginResult.accessToken)
            webView?.loadUrl(
                url,
                mapOf(
                    "X-Client-Id" to AndroidUtils.getId(context),
                    "User-Agent" to AppConf(context).getUA()
                )
            )
        }

        override fun onCancel() {
            // User cancelled the login
        }

        override fun onError(exception: FacebookException) {
            Log.e("FB_AUTH", "Facebook login error: ${exception.message}")
        }
    })
}

    // getResult throws ApiException when Google sign-in failed or was cancelled, which is only
    // printed, and a missing server auth code also ends the flow without loading anything.
    val googleAuthLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val returnedIntent = result.data
        val task = GoogleSignIn.getSignedInAccountFromIntent(returnedIntent)
        try {
            val account = task.getResult(ApiException::class.java)
            val authCode = account?.serverAuthCode
            if (authCode != null) {
                // Example: auth code "abc" gives a callback URL containing code=abc, which
                // replaces userLoginUrl and is loaded with the same headers as the Facebook path.
                val finalLoginUrl = onAfterGoogleAuthenticated(authCode)
                userLoginUrl = finalLoginUrl
                webView?.loadUrl(
                    finalLoginUrl,
                    mapOf(
                        "X-Client-Id" to AndroidUtils.getId(context),
                        "User-Agent" to AppConf(context).getUA()
                    )
                )

            }
        } catch (e: ApiException) {
            println(e)
        }
    }
    // Holds the WebView's pending file-chooser callback between onShowFileChooser and the picker
    // result.
    val filePathCallbackState = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    val fileChooserLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val callback = filePathCallbackState.value
        // Cleared before delivering so the callback receives exactly one value; parseResult yields
        // null for a cancelled pick, which tells the page nothing was chosen.
        filePathCallbackState.value = null
        callback?.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(
                result.resultCode,
                result.data
            )
        )
    }

    if (showUI) {
        // The onboarding layout stays underneath, and the WebView surface further down sits over
        // it with zIndex 1.
        Box(modifier = Modifier.fillMaxSize()) {
            // Always show onboarding screen
            OnboardingScreenLayout(
                onLogInClick = {
                    onLoginShowClick = true
                    isLogInClick = true
                },
                onSignUpClick = {
                    onSignUpShowClick = true
                    isLogInClick = false
                }
            )

    // Requests a server auth code for the configured web client id plus the email; that code is
    // what onAfterGoogleAuthenticated forwards to the server callback.
    val googleSignInClient: GoogleSignInClient = remember {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        GoogleSignIn.getClient(context, gso)
    }

    // Track WebView loading state
    var isWebViewLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Example: a device language code of "lv" yields "&language=lv", appended to whichever base
    // URL the WebView loads, so the base URL is expected to already carry a query string.
    val language = "&language=${Locale.getDefault().language}"

    // Reset WebView loading state when login form is shown
    LaunchedEffect(onLoginShowClick, onSignUpShowClick) {
        // Whenever either flag changes and the overlay is open, the spinner is reset and any error
        // left from an earlier session is cleared.
        if ((onLoginShowClick || onSignUpShowClick)) {
            isWebViewLoading = true
            errorMessage = null
        }
    }
    
    // Handle back button press when login/signup form is shown
    BackHandler(enabled = onLoginShowClick || onSignUpShowClick) {
        // Order matters: WebView history is unwound first, then the sign-up form closes before the
        // login form if both are open; with both flags false the handler is disabled and back
        // falls to the system.
        when {
            webView?.canGoBack() == true -> {
                // Navigate back within WebView
                webView?.goBack()
            }
            onSignUpShowClick -> {
                // Close sign-up form and return to onboarding
                onSignUpShowClick = false
            }
            onLoginShowClick -> {
                // Close login form and return to onboarding
                onLoginShowClick = false
            }
        }
    }
    
    // Show WebView overlay when login/sign-up button is clicked
            if (onLoginShowClick || onSignUpShowClick) {
        // Fills the screen above the onboarding layout so it takes all touches while open.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(1f),
            color = MaterialTheme.colorScheme.background
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
        // The factory runs only when the AndroidView first enters composition, so the URL chosen
        // inside it is fixed for that WebView and switching flags while it is open does not reload
        // it.
        AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                        setBackgroundColor(Color.WHITE)

                    // Whichever of this callback and the settings block below runs last decides
                    // the user agent string.
                    Config.getSdkUserAgent(context) { ua ->

                        settings.userAgentString = ua
                    }
                            
                            // Handle back button press within WebView
                            setOnKeyListener { _, keyCode, event ->
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                                    // Only ACTION_UP is acted on, so the DOWN of the same press
                                    // passes through unconsumed; returning false when there is no
                                    // history lets the BackHandler close the form.
                                    if (canGoBack()) {
                                        goBack()
                                        true // Event consumed, WebView will handle navigation
                                    } else {
                                        false // Event not consumed, BackHandler will handle
                                    }
                                } else {
                                    false
                                }
                            }
                        
                        // Add WebChromeClient to handle file chooser and loading progress
                        webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                super.onProgressChanged(view, newProgress)
                                // Reaching 100 clears the spinner even if onPageFinished has not
                                // fired yet, and the flag check skips writing state on every later
                                // progress update.
                                if (newProgress >= 100 && isWebViewLoading) {
                                    isWebViewLoading = false
                                }
                            }

                            override fun onShowFileChooser(
                                webView: WebView?,
                                filePathCallback: ValueCallback<Array<Uri>>?,
                                fileChooserParams: FileChooserParams?
                            ): Boolean {
                                // Any earlier callback still waiting is answered with null first,
                                // since the WebView expects each chooser callback to get exactly
                                // one value.
                                filePathCallbackState.value?.onReceiveValue(null)
                                filePathCallbackState.value = filePathCallback

                                // createIntent builds the picker intent from the page's request;
                                // when it is null or launching throws, the state is cleared and
                                // false is returned so the WebView treats the request as not
                                // handled.
                                val intent = fileChooserParams?.createIntent()
                                return try {
                                    if (intent != null) {
                                        fileChooserLauncher.launch(intent)
                                        true
                                    } else {
                                        filePathCallbackState.value = null
                                        false
                                    }
                                } catch (e: Exception) {
                                    Log.e("LOGIN_WEBVIEW", "onShowFileChooser failed: ${e.message}")
                                    filePathCallbackState.value = null
                                    filePathCallback?.onReceiveValue(null)
                                    false
                                }
                            }
                        }

                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(
                                view: WebView?,
                                url: String?,
                                favicon: android.graphics.Bitmap?
                            ) {
                                super.onPageStarted(view, url, favicon)
                                // Every page start, including redirects during the auth flow,
                                // turns the spinner back on.
                                isWebViewLoading = true
                            }

                            override fun shouldOverrideUrlLoading(
                                view: WebView,
                                request: WebResourceRequest
                            ): Boolean {
                                val url = request.url.toString()
                                            // handleUrlInterception returns true in every case, so
                                            // the WebView never follows these links itself; the
                                            // Facebook lambda needs the context to be an
                                            // ActivityResultRegistryOwner, otherwise the cast
                                            // throws, and asks only for the email permission.
                                            return handleUrlInterception(
                                                url = url,
                                                context = context,
                                                view = view,
                                                googleSignInClient = googleSignInClient,
                                                googleLauncher = googleAuthLauncher,
                                                facebookLauncher = {
                                                    loginManager.logIn(
                                                        context as ActivityResultRegistryOwner,
                                                        callbackManager,
                                                        listOf("email") // specify required permissions
                                                    )
                                                }
                                            )
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                isWebViewLoading = false
                                // Cookies are read for the finished URL so the session set by the
                                // login server can be passed on; a null cookie string becomes an
                                // empty string.
                                val cookies = CookieManager.getInstance().getCookie(url)
                                // Example: with authState "s1", a finished URL ending
                                // "?code=xyz&state=s1" fires OnLogin, while one with code= but a
                                // different state is ignored.
                                if (url!!.contains("code=") && url.contains("state=${authenticationViewModel.authState}")) {
                                    onAuthenticationEvents(
                                        url,
                                        AuthenticationEvents.OnLogin,
                                        cookies.orEmpty()
                                    )
                                }
                            }

                            // This int-code overload receives load failures; the spinner is always
                            // cleared before the error is classified.
                            override fun onReceivedError(
                                view: WebView?,
                                errorCode: Int,
                                description: String?,
                                failingUrl: String?
                            ) {
                                super.onReceivedError(view, errorCode, description, failingUrl)
                                Log.e("LOGIN_WEBVIEW", "onReceivedError: code=$errorCode, description=$description, url=$failingUrl")
                                isWebViewLoading = false
                                // Returns without setting errorMessage, so custom schemes handed
                                // to handleUrlInterception never show an error text.
                                if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
                                    // Let shouldOverrideUrlLoading handle non-HTTP(S) schemes; avoid duplicate intents.
                                    return
                                }
                                // Show error message for critical errors
                                errorMessage = when (errorCode) {
                                    // Timeout, failed host lookup and connect failure get fixed
                                    // texts while any other code shows the WebView's description;
                                    // setting errorMessage hides the spinner and shows Retry.
                                    ERROR_TIMEOUT -> "Connection timeout. Please try again."
                                    ERROR_HOST_LOOKUP -> "No internet connection. Please check your network settings and try again."
                                    ERROR_CONNECT -> "Connection timeout. Please check your internet connection."
                                    else -> "Failed to load page: $description"
                                }
                            }

                            override fun onReceivedHttpError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                errorResponse: android.webkit.WebResourceResponse?
                            ) {
                                // HTTP status errors are only logged and never set errorMessage,
                                // so the page's own error content stays visible.
                                super.onReceivedHttpError(view, request, errorResponse)
                                Log.e("LOGIN_WEBVIEW", "onReceivedHttpError: ${request?.url}, status=${errorResponse?.statusCode}")
                            }
                        }
                        // Publishes the instance to shared state so the Facebook and Google
                        // handlers, BackHandler and Retry can reach it; until the factory has run
                        // they see null and do nothing.
                        webView = this

                        settings.apply {
                                    javaScriptEnabled = true
                            domStorageEnabled = true
                            userAgentString = AppConf(context).getUA()
                            // Pinch zoom stays on while the on-screen zoom buttons are hidden, and
                            // wide viewport with overview mode fits the page width to the screen.
                            setSupportZoom(true)
                            builtInZoomControls = true
                            displayZoomControls = false
                            useWideViewPort = true
                            loadWithOverviewMode = true
                            // HTTPS pages may load passive HTTP resources such as images, but not HTTP scripts
                            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                            // Enable database storage for WebView cache
                            databaseEnabled = true
                            // Set cache mode to use cache with network fallback
                            cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                                }

                                // Claims the gesture from scrolling parents while a finger is down
                                // and releases it on up or cancel; returning false still lets the
                                // WebView process the event.
                                setOnTouchListener { v, event ->
                                    when (event.action) {
                                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                                            // Stop parent from intercepting touch events
                                            v.parent?.requestDisallowInterceptTouchEvent(true)
                                        }
                                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                            // Release parent when done
                                            v.parent?.requestDisallowInterceptTouchEvent(false)
                                        }
                                    }
                                    false // allow WebView to handle event
                                }
                                // Determine which URL to load based on whether it's login or sign-up
                                val baseUrl = if (onSignUpShowClick) {
                                    userSignupUrl
                                } else {
                                    userLoginUrl
                                }
                                val url = "$baseUrl$language"
                                // The first load sends both the client id and the user agent
                                // headers, matching the Facebook and Google callback loads.
                                loadUrl(
                            url,
                    mapOf(
                        "X-Client-Id" to AndroidUtils.getId(context),
                        "User-Agent" to AppConf(context).getUA()
                            )
                            )
                }
            },
                    modifier = Modifier.fillMaxSize()
                )

                // Show loading indicator while loading
                if (isWebViewLoading && errorMessage == null) {
                    // Shown only while loading with no error, so an error text is never hidden
                    // behind the spinner.
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }

                // Show error message if loading failed
                errorMessage?.let { message ->
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 32.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Spacer(Modifier.height(16.dp))
                        // Retry clears the error and reloads the current page in the same WebView
                        // rather than recreating it.
                        Button(
                            onClick = {
                                errorMessage = null
                                isWebViewLoading = true
                                webView?.reload()
                            },
                            modifier = Modifier.testTag("login_retry")
                        ) {
                            Text("Retry")
                        }
                    }
                }
            }
        }
            }
        }
    }
}


/**
 * Builds the server callback URL from the Facebook access token string and the Facebook user id,
 * passed as the access_token and alternate_login query parameters.
 */
fun getFinalUrlWithFacebookToken(accessToken: AccessToken): String {
    return "https://login.mailhost.example/social/facebook/callback?access_token=${accessToken.token}&alternate_login=${accessToken.userId}"
}

/**
 * Builds the Google callback URL carrying the server auth code, the fixed client id, a fixed
 * percent-encoded scope list, authuser=1 and prompt=none; the auth code is inserted exactly as
 * received.
 */
fun onAfterGoogleAuthenticated(serverAuthCode: String): String {
    val clientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
    val finalUrl = "https://login.mailhost.example/social/google/callback?" +
            "code=$serverAuthCode" +
            "&client_id=$clientId" +
            "&scope=email+profile+https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fuserinfo.email+openid+https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fuserinfo.profile" +
            "&authuser=1" +
            "&prompt=none"
    return finalUrl
}

/**
 * Decides how a WebView link navigation is handled, checking branches in order so Google and
 * Facebook URLs are caught before the generic HTTP branch.
 */
fun handleUrlInterception(
    url: String,
    context: Context,
    view: WebView,
    googleSignInClient: GoogleSignInClient,
    googleLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    facebookLauncher: () -> Unit,
): Boolean {
    when {
        url.startsWith("https://accounts.google.com/") -> {
            val signInIntent = googleSignInClient.signInIntent
            googleLauncher.launch(signInIntent)
        }

        // Matches with contains rather than a prefix, so the Facebook address anywhere in the URL,
        // including inside a query parameter, starts the native Facebook login.
        url.contains("https://www.facebook.com/") -> {
            facebookLauncher.invoke()
        }

        // Loaded here with only the User-Agent header, so these in-page navigations do not resend
        // X-Client-Id.
        url.startsWith("http://") || url.startsWith("https://") -> {
            // Load HTTP/HTTPS URLs in the WebView
            view.loadUrl(
                url, mapOf(
                    "User-Agent" to AppConf(context).getUA()
                )
            )
        }

        else -> {
            // Handle non-HTTP URLs (e.g., mailto:, tel:, etc.) by opening in external app
            try {
                // Example: a tel: link opens in whichever installed app handles that scheme; with
                // no such app the failure is only logged.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // NEW_TASK lets the activity start even when the given context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If no app can handle this scheme, log it
                Log.w("LOGIN_WEBVIEW", "No app to handle scheme: $url", e)
            }
        }
    }
    // True tells the WebView not to load the URL itself, because each branch above has already
    // dealt with it.
    return true
}
