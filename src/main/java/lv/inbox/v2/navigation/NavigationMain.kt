/*
 * Builds the app's root navigation shell and reacts to authentication and share events. It takes
 * activity-scoped view models, starts both screen-view trackers, and runs two long-lived effects.
 * The first effect listens on the auth event bus. On a reauth request it either switches to
 * another account that still holds a refresh token and recreates the activity, or navigates to the
 * authentication route with an auto-login flag, which is debounced and capped. The second effect
 * waits for migration and the navigation graph, then turns an incoming attachment, mailto or
 * shared text into a compose_message route. The visible UI is a drawer scaffold wrapping the
 * navigation host, with a snackbar host drawn over it.
 */
package lv.inbox.v2.navigation

import android.net.Uri
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController

import com.google.accompanist.navigation.material.BottomSheetNavigator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

import lv.inbox.v2.BaseApplication
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.analytics.TrackGemiusScreenViews
import lv.inbox.v2.analytics.TrackScreenViews
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.network.AuthEvent
import lv.inbox.v2.network.SomeHolderVM
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

import java.util.concurrent.TimeUnit

@Composable
fun NavigationMain(
    singleUri: Uri?,
    multipleUris: List<Uri>?,
    mailtoUri: Uri?,
    shareText: String? = null,
    shareSubject: String? = null,
    navController: NavHostController,
    bottomSheetNavigator: BottomSheetNavigator,
    permissionViewModel: PermissionViewModel,
    settingsViewModel: SettingsViewModel,
    themeMode: String,
    startDestination: String? = null,
    forceRoute: String? = null,
    onForceRouteHandled: () -> Unit = {},
    deepLinkRoute: String? = null,
    onDeepLinkRouteHandled: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // This is null when the context is not a ComponentActivity; then view models fall back to the
    // current store owner and the activity recreate step is skipped.
    val activity = LocalContext.current as? ComponentActivity
    // Activity-scoped when hosted in a ComponentActivity, otherwise the current store owner
    val vm = hiltViewModel<SomeHolderVM>(activity ?: LocalViewModelStoreOwner.current!!)

    // Both trackers observe the same controller, so every destination change is reported to each
    // of them.
    TrackScreenViews(navController)
    TrackGemiusScreenViews(navController)

    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so the collector starts once and runs until NavigationMain leaves
    // composition; the debounce variables live inside this coroutine and reset only if the effect
    // restarts.
    LaunchedEffect(Unit) {
        // Debounce mechanism to prevent rapid-fire logout events
        var lastReauthTime = 0L
        // Counts auto-login navigations, capped at 2, and cleared when more than 60 seconds pass
        // between accepted events.
        var autoLoginAttempts = 0

        // Collect suspends for the effect's whole life and handles events one at a time, so a slow
        // branch delays the next event.
        vm.authBus.events.collect { event ->
            when (event) {
                AuthEvent.RequireReauth -> {
                    // --- Multi-account fallback: try another valid account before showing login ---
                    // Skip while a logout is in progress.
                    val activeAccount = AccountManagerSingleton.activeAccountOrNull
                    val currentRefreshToken = AccountManagerSingleton.getActiveRefreshToken()
                    // The active account counts as broken only when one exists, no logout is
                    // running, and its refresh token is null or empty.
                    val currentAccountTokenInvalid = activeAccount != null
                        && !AccountManagerSingleton.isLoggingOut
                        && (currentRefreshToken.isNullOrEmpty())
                    val fallbackAccount = if (currentAccountTokenInvalid) {
                        // Picks the first account in list order, other than the active one by
                        // name, that has a non-empty refresh token; if none qualifies, the result
                        // is null and the login path below runs.
                        AccountManagerSingleton.accounts.firstOrNull { acct ->
                            acct.name != activeAccount!!.name &&
                            AccountManagerSingleton.getRefreshTokenForAccount(acct).let {
                                !it.isNullOrEmpty()
                            }
                        }
                    } else null

                    // The activity is recreated so screens reload under the new account; returning
                    // here bypasses the debounce, so lastReauthTime is not updated.
                    if (currentAccountTokenInvalid && fallbackAccount != null) {
                        Log.w("NavigationMain", "RequireReauth: removing broken ${activeAccount!!.name}, switching to ${fallbackAccount.name} instead of showing login")
                        AccountManagerSingleton.removeAccount(activeAccount)
                        AccountManagerSingleton.setActiveAccount(fallbackAccount)
                        activity?.recreate()
                        return@collect
                    }

                    // Debounce: ignore if last reauth was within 10 seconds
                    val currentTime = System.currentTimeMillis()
                    // lastReauthTime starts at 0, so the first event always passes. Example:
                    // events at t=0 ms and t=4000 ms, so the second is dropped; one at t=12000 ms
                    // is accepted.
                    if (currentTime - lastReauthTime < 10_000L) {
                        "RequireReauth: skipping duplicate (${currentTime - lastReauthTime}ms since last)"
                        return@collect
                    }

                    // Reset counter after 60 seconds
                    if (currentTime - lastReauthTime > 60_000L) {
                        // Example: events accepted at t=0 ms and t=30000 ms keep the count; the
                        // next accepted event at t=95000 ms is more than 60000 ms after the
                        // previous one, so the count resets.
                        autoLoginAttempts = 0
                    }
                    // Only accepted events move the timestamp, so dropped duplicates do not extend
                    // the 10-second window.
                    lastReauthTime = currentTime

                    val refreshToken = AccountManagerSingleton.getActiveRefreshToken()

                    // If refresh token is empty or missing, clear the active account's tokens
                    if (activeAccount != null && (refreshToken.isNullOrEmpty())) {
                        Log.w("NavigationMain", "RequireReauth: Refresh token is empty, clearing tokens to break infinite loop")
                        // Clearing the tokens leaves the next reauth without a refresh token, so
                        // it goes straight to the login UI.
                        AccountManagerSingleton.clearTokens(activeAccount)
                    }

                    // Only attempt auto-login if ALL conditions are met:
                    // 1. Refresh token exists and is not empty
                    // 2. We haven't exceeded max auto-login attempts (2)
                    val shouldTryAutoLogin = !refreshToken.isNullOrEmpty() &&
                                            autoLoginAttempts < 2

                    // Example: with a token present, the first two accepted events navigate with
                    // shouldAutoLogin=true (attempts 1 and 2); a third within 60 seconds gets
                    // false and shows the login UI.
                    if (shouldTryAutoLogin) {
                        autoLoginAttempts++
                        "RequireReauth: refresh token exists, trying auto-login (attempt $autoLoginAttempts/2)"
                    } else {
                        "RequireReauth: showing login UI (autoLoginAttempts=$autoLoginAttempts, hasRefresh=${!refreshToken.isNullOrEmpty()})"
                    }

                    navController.navigate(
                        Screen.AuthenticationScreen.route + "?shouldAutoLogin=$shouldTryAutoLogin"
                    ) {
                        // popUpTo(0) clears the whole back stack, so Back cannot return to screens
                        // that needed the lost session; launchSingleTop avoids stacking a second
                        // authentication screen.
                        popUpTo(0)
                        launchSingleTop = true
                    }
                }

                is AuthEvent.TokenRefreshing -> {
                }

                is AuthEvent.TokenRefreshFailed -> {
                }
            }
        }
    }

    // A change in any of these four keys restarts the effect; shareSubject is not a key, so a
    // subject change alone does not re-run it.
    LaunchedEffect(singleUri, multipleUris, mailtoUri, shareText) {
        "NavMain LaunchedEffect: singleUri=$singleUri, multipleUris=${multipleUris?.size}, mailtoUri=${mailtoUri?.toString()?.take(80)}, shareTextLen=${shareText?.length}"
        // Wait for migration to complete (if any) before checking auth/navigating.
        withContext(Dispatchers.IO) {
            // The await blocks a thread, hence the IO dispatcher; its result is ignored, so
            // navigation continues after 5 seconds even if migration has not finished.
            BaseApplication.migrationCompleteLatch.await(5, TimeUnit.SECONDS)
        }

        // Check if user has an account before allowing compose
        val hasAccount = AccountManagerSingleton.activeAccountOrNull != null
        val currentRoute = navController.currentDestination?.route
        "NavMain: hasAccount=$hasAccount, currentRoute=$currentRoute"
        // Without an account, nothing navigates and these inputs are dropped for this run.
        if (!hasAccount) return@LaunchedEffect
        // The NavHost sets its graph when it is first laid out, which may come after this effect.
        navController.currentBackStackEntryFlow.first()

        // Inputs are checked in a fixed priority: singleUri, multipleUris, mailtoUri, shareText;
        // only the first non-null one is used.
        if (singleUri != null) {
            navController.navigate("compose_message?attachment=${Uri.encode(singleUri.toString())}")
        } else if (multipleUris != null) {
            // Each URI is encoded before joining, so any comma inside a URI becomes %2C and the
            // remaining commas only separate items, e.g. attachments=enc1,enc2.
            val uriStrings = multipleUris.joinToString(",") { Uri.encode(it.toString()) }
            navController.navigate("compose_message?attachments=$uriStrings")
        } else if (mailtoUri != null) {
            val encoded = Uri.encode(mailtoUri.toString())
            // The whole mailto URI travels as one encoded query value.
            navController.navigate("compose_message?email=$encoded")
        } else if (shareText != null) {
            val encodedText = Uri.encode(shareText)
            val encodedSubject = shareSubject?.let { Uri.encode(it) }
            // The subject is appended only when present, e.g.
            // shareText=Hi%20there&shareSubject=Note.
            val subjectParam = encodedSubject?.let { "&shareSubject=$it" } ?: ""
            navController.navigate("compose_message?shareText=$encodedText$subjectParam")
        }
    }


    // Scoped like vm, so the drawer and other activity-scoped users share one WebDav instance.
    val webDavVm = hiltViewModel<WebDavViewModel>(activity ?: LocalViewModelStoreOwner.current!!)

    Box(
        modifier = modifier
            .fillMaxSize()
            .testTag("navigation_main"),
        contentAlignment = Alignment.TopStart
    ) {
        // Uses the default owner from LocalViewModelStoreOwner rather than the activity passed
        // explicitly above.
        val envListVM: EnvelopeListViewModel = hiltViewModel()

        // The container passes its own modifier and profile-click callback into this lambda, which
        // forwards both to the navigation host together with the shared drawer state.
        AppDrawerScaffoldContainer(
            navController = navController,
            themeMode = themeMode,
            permissionViewModel = permissionViewModel,
            settingsViewModel = settingsViewModel,
            envelopeViewModel = envListVM,
            drawerState = drawerState,
            webDavViewModel = webDavVm
        ) { modifier, onProfileClick ->
            val scope = rememberCoroutineScope()
            AppNavigationHost(
                navController = navController,
                bottomSheetNavigator = bottomSheetNavigator,
                modifier = modifier,
                drawerState = drawerState,
                coroutineScope = scope,
                themeMode = themeMode,
                startDestination = startDestination,
                forceRoute = forceRoute,
                onForceRouteHandled = onForceRouteHandled,
                deepLinkRoute = deepLinkRoute,
                onDeepLinkRouteHandled = onDeepLinkRouteHandled,
                onProfileClick = onProfileClick
            )
        }

        // Declared after the scaffold inside the Box, so it draws on top, bottom-centred with a
        // 16dp inset.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
        )
    }
}
