/*
 * Single entry activity that turns launch and later intents into inputs for the Compose navigation
 * graph. Each intent is parsed into share data, a deep link route, an add-account flag or a forced
 * home route. Each of these is held in a MutableStateFlow that the composition collects and passes
 * to NavigationMain, which clears the route flows through its handled callbacks. The stored theme
 * is read synchronously so the window theme is set before super.onCreate. An account named by a
 * widget or envelope extra is made active before the rest of setup runs. On every start, the
 * current permission state is pushed into PermissionViewModel, and the requests it emits are
 * launched through the registered result launcher.
 */
package lv.inbox.v2

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.compose.rememberNavController
import androidx.navigation.plusAssign
import com.google.accompanist.navigation.material.rememberBottomSheetNavigator
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.activity.main.LanguageContextWrapper
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.navigation.AddNewAccount
import lv.inbox.v2.navigation.NavigationMain
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.navigation.graph.pushLoadingRoute
import lv.inbox.v2.settings.SettingsDataStoreImpl
import lv.inbox.v2.settings.SettingsViewModel

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Registered in onCreate and launched only from the STARTED collector below; each result is
     * recorded permission by permission.
     */
    lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    lateinit var permissionViewModel: PermissionViewModel
    /**
     * Last parsed share, send-to or view intent, or null; it is replaced on every new intent, so
     * an intent with nothing to share clears earlier share data.
     */
    private val shareIntentData = MutableStateFlow<ShareIntentData?>(null)
    /**
     * Set only for a plain launcher intent while an account is active; NavigationMain resets it
     * through onForceRouteHandled.
     */
    val pendingForceRoute = MutableStateFlow<String?>(null)
    /**
     * Route built from push, compose or envelope extras; reset through onDeepLinkRouteHandled.
     */
    val pendingDeepLink = MutableStateFlow<String?>(null)
    /** Set by the system's Add account (MyAccountAuthenticator.addAccount's intent, with its "authtoken" extra). */
    private val pendingAddAccount = MutableStateFlow(false)

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {

        val prefs = SettingsDataStoreImpl(applicationContext)
        // Read synchronously because the result is needed for setTheme, which has to run ahead of
        // super.onCreate.
        val theme = runBlocking { prefs.theme.first() }
        // Any stored value other than "dark" or "light" follows the device's night mode.
        val isDark = when (theme) {
            "dark" -> true
            "light" -> false
            else -> isSystemDarkTheme(this)
        }
        setTheme(getThemeResId(isDark))

        // Runs before super.onCreate, so the widget's account is already active and saved when the
        // active-account checks below are made.
        syncWidgetAccountFromIntent(intent)

        super.onCreate(savedInstanceState)

        // Runs on every creation, including recreation after a configuration change, and off the
        // main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            getSharedPreferences("folder_snackbar_prefs", MODE_PRIVATE)
                .edit().clear().apply()
        }

        val parsed = parseShareIntent(intent)
        shareIntentData.value = parsed
        // The task is raised only when the intent actually carried something to share or open.
        if (parsed != null) bringTaskToFront()

        initGemius(applicationContext)
        // Owned by this activity, so the recorded permission state outlives configuration changes.
        permissionViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[PermissionViewModel::class.java]

        // Registered during onCreate, because the result API requires registration before the
        // activity is started.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            permissions.forEach { (permission, isGranted) ->
                permissionViewModel.updatePermissionStatus(permission, isGranted)
            }
        }

        // Skipped when restoring state, so a recreated activity does not act on its launch intent
        // a second time.
        if (savedInstanceState == null) {
            val deep = computeDeepLinkRoute(intent)
            if (deep != null) {
                // syncWidgetAccountFromIntent has already copied any envelope account into the
                // widget_account extra, so removing the envelope here loses nothing it needs;
                // afterwards the same intent yields no route.
                clearDeepLinkExtras(intent)
                pendingDeepLink.value = deep
            }
            // An authtoken extra marks a system Add account request; any other fresh start sets
            // the flag to false.
            pendingAddAccount.value = intent.hasExtra("authtoken")
        }

        // A plain app-icon launch with a signed-in account goes straight to the home list; without
        // an active account, no route is forced.
        if (savedInstanceState == null &&
            isPlainLauncherIntent(intent) &&
            AccountManagerSingleton.getActiveAccountOrNull() != null
        ) {
            pendingForceRoute.value = Screen.HomeListScreen.route
        }

        // Edge-to-edge: content draws behind transparent system bars. The bar icons are dark on a
        // light theme and light on a dark one, as decided once at creation.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowsInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowsInsetsController.isAppearanceLightStatusBars = !isDark
        windowsInsetsController.isAppearanceLightNavigationBars = !isDark
        window.navigationBarColor = Color.Transparent.toArgb()
        window.statusBarColor = Color.Transparent.toArgb()

        setContent {
            // viewModels() resolves through the activity's store, so every recomposition gets the
            // same SettingsViewModel.
            val settingsViewModel: SettingsViewModel by viewModels()

            settingsViewModel.setInitialTheme(theme)
            val themeState = settingsViewModel.theme.collectAsState()
            // Derived from the view model's flow, so a theme picked in settings restyles the
            // composition without recreating the activity.
            val currentTheme = when (themeState.value) {
                "dark" -> "dark"
                "light" -> "light"
                else -> if (isSystemDarkTheme(this)) "dark" else "light"
            }


            val bottomSheetNavigator = rememberBottomSheetNavigator()
            val navController = rememberNavController()
            // The bottom sheet navigator is added before NavigationMain builds the graph, so that
            // the graph's sheet destinations have a navigator.
            navController.navigatorProvider += bottomSheetNavigator

            val currentParsed by shareIntentData.collectAsState()
            val currentForceRoute by pendingForceRoute.collectAsState()
            val currentDeepLink by pendingDeepLink.collectAsState()
            val addAccount by pendingAddAccount.collectAsState()
            // The login opens without auto-login, as the profile sheet's Add account opens it, once
            // the navigation graph is set.
            LaunchedEffect(addAccount) {
                if (!addAccount) return@LaunchedEffect
                navController.currentBackStackEntryFlow.first()
                AddNewAccount(ViewModelProvider(this@MainActivity)[AuthenticationViewModel::class.java], navController, mutableStateOf(false))()
                // Reset only after navigating; this flips the key, so a later intent carrying
                // authtoken sets it true again and reruns the effect.
                pendingAddAccount.value = false
            }

            JetPackComposeTheme(currentTheme) {

                // The share fields are null when the intent carried none of that kind.
                NavigationMain(
                    currentParsed?.singleUri,
                    currentParsed?.multipleUris,
                    currentParsed?.mailtoUri,
                    currentParsed?.shareText,
                    currentParsed?.shareSubject,
                    navController,
                    bottomSheetNavigator,
                    permissionViewModel,
                    settingsViewModel,
                    currentTheme,
                    startDestination = null,
                    forceRoute = currentForceRoute,
                    onForceRouteHandled = { pendingForceRoute.value = null },
                    deepLinkRoute = currentDeepLink,
                    onDeepLinkRouteHandled = { pendingDeepLink.value = null },
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                )
            }
        }

        // Wrap the window root in a SafePreImeFrameLayout.
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        // Reads the view that setContent just installed, so this block must stay after setContent.
        val originalRoot = content.getChildAt(0)
        // Skipped when there is no root yet or it is already wrapped.
        if (originalRoot != null && originalRoot !is SafePreImeFrameLayout) {
            // A view can have only one parent, so it is detached from content before being added
            // to the wrapper.
            content.removeView(originalRoot)
            val wrapper = SafePreImeFrameLayout(this)
            wrapper.addView(
                originalRoot,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            content.addView(
                wrapper,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

        // The block restarts each time the activity reaches STARTED and is cancelled on stop.
        // Grants changed in system settings are re-read on return, and no request is launched
        // while the activity is stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val permissions = listOf(
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_CALENDAR,
                    android.Manifest.permission.WRITE_CALENDAR
                )

                checkPermissionsOnStart(permissions)

                // collect suspends for as long as the activity stays started, so the permission
                // check must come before it.
                permissionViewModel.permissionEvent.collect { permissionsToRequest ->
                    permissionLauncher.launch(permissionsToRequest.toTypedArray())
                }
            }
        }
    }

    /**
     * Unlike onCreate, this has no saved-state guard and handles every intent. The widget account
     * is synced first, so the account switch is in place before routes are computed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() pointing at the newest intent, the one that clearDeepLinkExtras edits.
        setIntent(intent)
        syncWidgetAccountFromIntent(intent)
        val parsed = parseShareIntent(intent)
        shareIntentData.value = parsed
        if (parsed != null) bringTaskToFront()
        // Always reassigned, so an intent without authtoken cancels an add-account request whose
        // effect is still waiting for the graph.
        pendingAddAccount.value = intent.hasExtra("authtoken")
        val deep = computeDeepLinkRoute(intent)
        // A deep link wins over a launcher intent; with neither, the existing route flows keep
        // their values.
        when {
            deep != null -> {
                pendingDeepLink.value = deep
                clearDeepLinkExtras(intent)
            }
            isPlainLauncherIntent(intent) &&
                AccountManagerSingleton.getActiveAccountOrNull() != null -> {
                pendingForceRoute.value = Screen.HomeListScreen.route
            }
        }
    }

    /**
     * Picks a single route by precedence: a push open first, then a compose request, then an
     * envelope; it returns null if none applies. For example, with push_open true and
     * start_compose also true, only the push route is returned.
     */
    private fun computeDeepLinkRoute(intent: Intent?): String? {
        if (intent == null) return null
        if (intent.getBooleanExtra("push_open", false)) {
            // Missing extras reach pushLoadingRoute as -1 for the uid and as empty strings for the
            // texts.
            val uid = intent.getLongExtra("msguid", -1L)
            val folder = intent.getStringExtra("folderName") ?: ""
            val accountName = intent.getStringExtra("accountName") ?: ""
            val subject = intent.getStringExtra("subject") ?: ""
            val from = intent.getStringExtra("from") ?: ""
            // With no action extra, the push opens as a new message.
            val action = intent.getIntExtra("action", ComposeAction.NEW_MESSAGE.action)
            return pushLoadingRoute(uid, folder, accountName, subject, from, action)
        }
        if (intent.getBooleanExtra("start_compose", false)) {
            return "compose_message"
        }
        val originEnvelope = intent.getStringExtra("envelope")
        if (!originEnvelope.isNullOrEmpty()) {
            // Accepts the envelope either raw or already URI-encoded and encodes it exactly once,
            // so the JSON fits into a single route segment or query value.
            val encodedEnvelope = normalizeEnvelopeJsonForNavigation(originEnvelope)
            val time = intent.getStringExtra("time")
            // Only the NEW_MESSAGE code opens the message and only REPLY opens compose; any other
            // code yields null. A missing time extra is interpolated as the text "null".
            val action = intent.getIntExtra("action", -1)
            return if (action == ComposeAction.NEW_MESSAGE.action) {
                "message_view/$encodedEnvelope"
            } else if (action == ComposeAction.REPLY.action) {
                "compose_message?message=$encodedEnvelope&action=$action&time=$time"
            } else {
                null
            }
        }
        return null
    }

    /**
     * Removes the three flags that computeDeepLinkRoute checks, so this intent no longer yields a
     * route; detail extras such as msguid remain but are ignored without push_open.
     */
    private fun clearDeepLinkExtras(intent: Intent) {
        intent.removeExtra("push_open")
        intent.removeExtra("start_compose")
        intent.removeExtra("envelope")
        setIntent(intent)
    }

    /**
     * True only for ACTION_MAIN with the launcher category, as sent by an app-icon tap; share and
     * view intents fail this test.
     */
    private fun isPlainLauncherIntent(intent: Intent?): Boolean {
        if (intent == null) return false
        return intent.action == Intent.ACTION_MAIN &&
            intent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true
    }

    /**
     * The system may refuse the move with a SecurityException, which is only logged, so intent
     * handling carries on either way.
     */
    @Suppress("DEPRECATION")
    private fun bringTaskToFront() {
        try {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
        } catch (e: SecurityException) {
            Log.w("MainActivity", "moveTaskToFront denied: ${e.message}")
        }
    }

    /**
     * Returns data only when at least one of the following was found: text, a single stream,
     * several streams or a data URI; otherwise it returns null. For example, SEND with image/png
     * and EXTRA_STREAM gives only singleUri, while SEND text/plain with EXTRA_TEXT gives shareText
     * and possibly a subject.
     */
    private fun parseShareIntent(intent: Intent?): ShareIntentData? {
        val action = intent?.action
        val type = intent?.type

        // Extract text (ACTION_SEND with text/plain), falling back to ClipData text
        val sharedText = if (action == Intent.ACTION_SEND && type == "text/plain") {
            // Only the first ClipData item is read.
            intent?.getStringExtra(Intent.EXTRA_TEXT)
                ?: intent?.clipData?.getItemAt(0)?.text?.toString()
        } else null

        // Subject from EXTRA_SUBJECT, falling back to a non-blank ClipData label
        val sharedSubjectFromText = if (sharedText != null) {
            // Computed only when there is text, so a file share never carries a subject.
            intent?.getStringExtra(Intent.EXTRA_SUBJECT)
                ?: run {
                    val label = intent?.clipData?.description?.label?.toString()
                    if (!label.isNullOrBlank()) label else null
                }
        } else null

        // Extract single file (ACTION_SEND)
        // Only use this if no text was shared
        val singleUri = if (action == Intent.ACTION_SEND && type != null && sharedText == null) {
            // A text/plain SEND with neither EXTRA_TEXT nor clip text leaves sharedText null, so
            // its stream is tried here instead.
            intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        } else null

        // Extract multiple files (ACTION_SEND_MULTIPLE)
        val multipleUris = if (action == Intent.ACTION_SEND_MULTIPLE && type != null) {
            intent?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        } else null

        // Extract data URI (ACTION_SENDTO or ACTION_VIEW)
        val mailtoUri = if (action == Intent.ACTION_SENDTO || action == Intent.ACTION_VIEW) {
            // Any data URI on a SENDTO or VIEW intent lands here, whatever its scheme.
            intent?.data
        } else null

        return if (sharedText != null || singleUri != null || multipleUris != null || mailtoUri != null) {
            ShareIntentData(
                shareText = sharedText,
                shareSubject = sharedSubjectFromText,
                singleUri = singleUri,
                multipleUris = multipleUris,
                mailtoUri = mailtoUri
            )
        } else null
    }

    /**
     * Wraps the base context in the preferred language before any resources load; an empty
     * preference keeps the system locale. The !! throws if getUserPreferLanguage returns null.
     */
    override fun attachBaseContext(newBase: Context) {
        val preferLanguage = LanguageContextWrapper.getUserPreferLanguage(newBase)!!
        if (preferLanguage.isNotEmpty()) {
            super.attachBaseContext(
                LanguageContextWrapper.create(newBase, preferLanguage)
            )
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * Records the current grant state of each permission without prompting; prompts come only from
     * permissionEvent.
     */
    fun checkPermissionsOnStart(permissions: List<String>) {
        permissions.forEach { permission ->
            val isGranted = ContextCompat.checkSelfPermission(
                this, permission
            ) == PackageManager.PERMISSION_GRANTED
            permissionViewModel.updatePermissionStatus(permission, isGranted)
        }
    }

    /**
     * Makes the named account active, saves it as the active user, and writes the name back into
     * the intent. It returns early if no name resolves or if no account on the device matches it,
     * so an unknown name changes nothing.
     */
    private fun syncWidgetAccountFromIntent(sourceIntent: Intent?) {
        val widgetAccountName = sourceIntent.resolveWidgetAccountName() ?: return
        val account = AccountManagerSingleton.getAccounts().find { it.name == widgetAccountName }
            ?: return
        // Switching is skipped when the account is already active, but the preference and the
        // extras are written either way.
        if (AccountManagerSingleton.getActiveAccountOrNull()?.name != widgetAccountName) {
            AccountManagerSingleton.setActiveAccount(account)
        }
        getSharedPreferences(Prefs.SHARED_PREFS, MODE_PRIVATE).edit {
            putString(Prefs.ACTIVE_USER, widgetAccountName)
        }
        // Store the account name in the intent extras as well.
        sourceIntent?.putExtra(Prefs.ACTIVE_USER, widgetAccountName)
        // Writing widget_account keeps the name resolvable after clearDeepLinkExtras removes the
        // envelope it may have come from.
        sourceIntent?.putExtra("widget_account", widgetAccountName)
    }
}
