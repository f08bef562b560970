/*
 * Bootstraps the process: sets up logging, crash reporting, Firebase App Check and anonymous Auth,
 * WorkManager, image loading, locale and theme. It then runs one-time data cleanup and legacy
 * account-token migration on a background coroutine. onCreate starts these steps in a fixed order.
 * The IO coroutine first clears local data after an update when required, then runs
 * migrateLegacyTokensIfNeeded, whose finally block releases migrationCompleteLatch for components
 * that must not read accounts earlier. Migration progress is kept as boolean flags in
 * SharedPreferences so each step runs once, while user-facing settings go to DataStore, and
 * process lifecycle callbacks turn foreground returns into cameFromBackground events.
 */
package lv.inbox.v2

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.gemius.sdk.GemiusSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import lv.inbox.mailapp.dal.outbox.OutboxDataSource
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.log.CrashlyticsTree
import lv.inbox.v2.changelog.ChangeLogHelper
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.DatabaseCleanupManager
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.TokenRefreshResult
import lv.inbox.v2.push.NotificationHelper
import lv.inbox.v2.settings.SettingsDataStoreImpl
import lv.inbox.v2.settings.dataStore
import lv.inbox.v2.worker.EnvelopeSyncDataWorkerFactory
import timber.log.Timber

/**
 * Hilt injects the lateinit fields during super.onCreate, so no injected field may be used before
 * that call. The class also supplies the WorkManager configuration, observes the process lifecycle
 * and acts as the Coil image loader factory.
 */
@HiltAndroidApp
class BaseApplication : Hilt_BaseApplication(), Configuration.Provider, DefaultLifecycleObserver, ImageLoaderFactory {

    /**
     * Living in the companion, the latch exists once per process; a count of 1 means a single
     * countDown releases every waiter, and once at zero it stays there for the rest of the
     * process.
     */
    companion object {
        /**
         * Counted down once migrateLegacyTokensIfNeeded() has finished (successfully or not),
         * so token-using services can wait for the migration before reading accounts.
         */
        @JvmField
        val migrationCompleteLatch = CountDownLatch(1)
    }

    /**
     * Used by the legacy migration to refresh an account that has a refresh token but no access
     * token under any of the checked token types.
     */
    @Inject
    lateinit var tokenRefreshCoordinator: TokenRefreshCoordinator

    @Inject
    lateinit var loginRepository: LoginRepository

    @Inject
    lateinit var envelopeSyncDataWorkerFactory: EnvelopeSyncDataWorkerFactory

    @Inject
    lateinit var databaseCleanupManager: DatabaseCleanupManager

    @Inject
    lateinit var notificationHelper: NotificationHelper

    /**
     * Language code taken from DataStore or the device locale; it stays null until the coroutine
     * started by loadLanguageAndUpdateLocale has finished.
     */
    private var language: String? = null

    /**
     * One slot of extra buffer lets tryEmit succeed without suspending from a lifecycle callback;
     * with no replay, an event emitted while nobody collects is not kept for later collectors.
     */
    private val _cameFromBackground = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Set by onStop and consumed by onStart, so only a start that follows a stop counts as a
     * return from background; the first start after launch emits nothing.
     */
    private var wasInBackground = false
    val cameFromBackground: SharedFlow<Unit> = _cameFromBackground

    /**
     * Process-wide scope on the IO dispatcher; the SupervisorJob keeps a failure in one launched
     * job (migration, language load, theme load) from cancelling the others.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Built anew on every read and depends on the injected worker factory, so it is only usable
     * after injection; onCreate hands it to WorkManager.initialize.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(envelopeSyncDataWorkerFactory)
            .build()

    /**
     * Holds the saved theme mode; loadTheme replaces it with the DataStore value, or "default"
     * when none is stored.
     */
    private var theme: String = "default"

    // Coil image loader with memory + disk cache
    override fun newImageLoader(): ImageLoader {
        // Both caches are created lazily through the builder lambdas, the first time Coil needs
        // them.
        return ImageLoader.Builder(this)
            .memoryCache {
                // maxSizePercent is a fraction of the memory available to the app, so 0.25 caps
                // the memory cache at a quarter of it.
                MemoryCache.Builder(this)
                    .maxSizePercent(0.25)  // 25% of app memory for images
                    .build()
            }
            .diskCache {
                // The directory sits inside cacheDir, so clearAppCache after an update wipes
                // stored images as well; 50 * 1024 * 1024 is 52,428,800 bytes.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(50 * 1024 * 1024)  // 50 MB disk cache
                    .build()
            }
            // Enable memory, disk and network caching
            .memoryCachePolicy(coil.request.CachePolicy.ENABLED)
            .diskCachePolicy(coil.request.CachePolicy.ENABLED)
            .networkCachePolicy(coil.request.CachePolicy.ENABLED)
            .respectCacheHeaders(false)  // Ignore server cache headers
            .build()
    }

    /**
     * Each Firebase step has its own try/catch, so a failure in Crashlytics, App Check or Auth is
     * logged and the remaining startup still runs. The migration coroutine is launched after
     * AccountManagerSingleton.init and after injection, because it uses both.
     */
    override fun onCreate() {
        super<Hilt_BaseApplication>.onCreate()

        // Use ical4j's map-based timezone cache
        System.setProperty("net.fortuna.ical4j.timezone.cache.impl", "net.fortuna.ical4j.util.MapTimeZoneCache")

        GemiusSdk.init(this)

        // Initialize Timber logging
        Timber.plant(CrashlyticsTree())

        // Enable Firebase Crashlytics and flush any queued reports
        try {
            // Collection is switched on explicitly at every start, and sendUnsentReports uploads
            // reports held back from earlier runs.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCrashlyticsCollectionEnabled(true)
            // Attempt to send unsent reports
            crashlytics.sendUnsentReports()
            Timber.d("BaseApplication: Firebase Crashlytics enabled and unsent reports sent")
        } catch (e: Exception) {
            Timber.e(e, "BaseApplication: Failed to initialize Firebase Crashlytics")
        }

        // Initialize App Check with the Play Integrity provider (before Auth)
        try {
            val factory = PlayIntegrityAppCheckProviderFactory.getInstance()
            // The second argument is the automatic token refresh setting for App Check, here
            // passed as false.
            FirebaseAppCheck.getInstance().installAppCheckProviderFactory(factory, false)
        } catch (e: Exception) {
            Timber.e(e, "BaseApplication: Failed to initialize Firebase App Check")
        }

        try {
            // Initialize Firebase Auth with anonymous sign-in
            val auth = FirebaseAuth.getInstance()
            // Only sign in anonymously when no user is signed in yet
            if (auth.currentUser == null) {
                // Sign-in completes asynchronously and startup does not wait for it; both outcomes
                // are only logged, so after a failure currentUser is still null and the next
                // launch tries again.
                auth.signInAnonymously().addOnSuccessListener { authResult ->
                    Timber.d("BaseApplication: Firebase Auth anonymous sign-in successful. UID: ${authResult.user?.uid}")
                }.addOnFailureListener { authException ->
                    Timber.w(authException, "Anonymous Firebase sign-in failed")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "BaseApplication: Failed to kick off anonymous Firebase sign-in")
        }

        // Initialize AccountManagerSingleton BEFORE performing migration (migration uses singleton methods)
        AccountManagerSingleton.init(this)

        // Run migration on background thread (file I/O)
        appScope.launch {
            // Runs strictly before the migration in the same coroutine, so an update wipe can
            // never clear data that the migration has just written.
            clearLocalDataAfterUpdateIfNeeded(this@BaseApplication)
            migrateLegacyTokensIfNeeded(this@BaseApplication)
        }

        // Applied here, after injection, because the configuration needs
        // envelopeSyncDataWorkerFactory.
        WorkManager.initialize(this, workManagerConfiguration)

        // Both the language and theme loads launch on the main dispatcher and return at once, so
        // onCreate finishes before the saved values are known.
        loadLanguageAndUpdateLocale()

        // Register lifecycle observer to detect when app enters foreground
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        loadTheme()
    }

    /**
     * Moves legacy tokens into userData, restores the active account and records the
     * outcome in Crashlytics. Runs once; later launches only run the one-time v2/v3 repair steps.
     */
    suspend fun migrateLegacyTokensIfNeeded(context: Context, authtokenTypeOld: String = "Bearer") {
        // The try/finally wraps the whole body, so migrationCompleteLatch is counted down on every
        // path, including the early returns and any exception; without it a waiting component
        // could block forever. The first launch with legacy_tokens_migrated unset runs the full
        // migration and returns. Later launches run the v2 patch if it is still pending, then the
        // v3 repair once.
        try {
            // Read and write the migration flags directly through SharedPreferences
            val accountManager = AccountManager.get(context)
            // Mode 0 is MODE_PRIVATE. This file holds the flags legacy_tokens_migrated,
            // migration_v2_db_cleared and migration_v3_active_account_rechecked.
            val migrationPrefs = context.getSharedPreferences("account_migration_prefs", 0)
            val earlyMigrationDone = migrationPrefs.getBoolean("legacy_tokens_migrated", false)
            // v2 patch: wipe local databases once for installs that migrated before it existed
            if (earlyMigrationDone) {
                // The full migration sets this flag itself when its own clear succeeds, so the
                // patch only runs where that flag is still unset. It is written only after
                // clearAllDatabases returns, so a failing clear is retried on the next launch.
                val v2PatchDone = migrationPrefs.getBoolean("migration_v2_db_cleared", false)
                if (!v2PatchDone) {
                    try {
                        databaseCleanupManager.clearAllDatabases()
                        migrationPrefs.edit().putBoolean("migration_v2_db_cleared", true).apply()
                        FirebaseCrashlytics.getInstance().log("TOKEN_MIGRATION: v2 patch applied - cleared stale DB")
                    } catch (e: Exception) {
                        Log.e("TokenMigration", "v2 patch: failed to clear DB", e)
                    }
                }
            }
            if (!earlyMigrationDone) {
                val oldAccounts = accountManager.getAccountsByType("lv.inbox.account")
                // With no accounts of this type there is nothing to migrate. The flag is committed
                // synchronously and the return still passes through the finally block; the v3
                // repair is skipped on this launch.
                if (oldAccounts.isEmpty()) {
                    migrationPrefs.edit().putBoolean("legacy_tokens_migrated", true).commit()
                    return
                }

                // Capture the active account before clearing the databases
                val previouslyActiveAccount = oldAccounts.firstOrNull {
                    // Only the exact string "true" counts; null or any other value leaves the
                    // account out, and the first matching account in list order wins.
                    AccountManagerSingleton.getUserData(it, "is_active") == "true"
                }

                // Clear local databases
                try {
                    // A failure is logged and the migration continues; because the v2 flag is set
                    // only on success, the v2 patch retries the clear on a later launch.
                    databaseCleanupManager.clearAllDatabases()
                    migrationPrefs.edit().putBoolean("migration_v2_db_cleared", true).apply()
                    FirebaseCrashlytics.getInstance().log("TOKEN_MIGRATION: Cleared stale DB before migration")
                } catch (e: Exception) {
                    Log.e("TokenMigration", "Failed to clear DB before migration", e)
                }

                // DEBUG: Log account order before processing
                val accountOrder = oldAccounts.mapIndexed { index, acc -> "[$index]${acc.name}" }.joinToString(", ")
                Log.d("TokenMigration", "Accounts order: $accountOrder")

                // Track recovery actions for validation
                var refreshTokenRecoveryCount = 0

                // Each account is handled in this order: make sure userData has a refresh token,
                // move or refresh the access token, drop a stale contact-sync lock, migrate the
                // theme, store the notification permission, and set is_active.
                oldAccounts.forEach { account ->
                    // Check if account already has tokens in userData
                    val refreshTokenInUserData = AccountManagerSingleton.getUserData(
                        account,
                        "refresh_token"
                    )
                    // userData takes precedence; the password field is only used when userData
                    // holds no refresh token.
                    val hasRefreshTokenInUserData = !refreshTokenInUserData.isNullOrEmpty()

                    // Also check password (for recovery)
                    val refreshTokenLegacy = accountManager.getPassword(account)
                    val hasRefreshTokenInPassword = !refreshTokenLegacy.isNullOrEmpty()

                    // There are three cases. A token already in userData needs no change. A token
                    // found only in the password is copied and counted. With neither, a non-fatal
                    // exception is recorded and the loop carries on with the next steps for this
                    // account.
                    if (hasRefreshTokenInUserData) {
                        Log.d("TokenMigration", "Account ${account.name}: refresh_token OK in userData")
                    } else if (hasRefreshTokenInPassword) {
                        // RECOVERY: Copy the refresh token from the password field into userData
                        AccountManagerSingleton.setUserData(
                            account,
                            "refresh_token",
                            refreshTokenLegacy!!
                        )
                        // Only used for the summary log after validation.
                        refreshTokenRecoveryCount++

                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("token_recovery", "refresh_token_recovered_from_password")
                            // The key stores the part of the account name before "@" reversed,
                            // e.g. "abc@host" becomes "cba"; the other Crashlytics account_id keys
                            // in this function use the same transform.
                            setCustomKey("account_id", account.name.substringBefore("@").reversed())
                            log("TOKEN_RECOVERY: refresh_token recovered from password field")
                        }
                    } else {
                        // CRITICAL: No refresh_token anywhere - this is a real error
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("migration_error", "no_refresh_token_anywhere")
                            setCustomKey("account_id", account.name.substringBefore("@").reversed())
                            setCustomKey("was_migrated_before", earlyMigrationDone)
                            log("TOKEN_MIGRATION: No refresh token in userData OR password (migrated_before=$earlyMigrationDone)")
                            recordException(
                                Exception("Migration: No refresh_token found anywhere for account")
                            )
                        }
                    }

                    // Token recovery
                    val accessTokenToUse = listOf(
                        "Bearer",
                        authtokenTypeOld,
                        "lv.inbox.account"
                    )
                        .distinct()
                        .asSequence()
                        .map { type -> accountManager.peekAuthToken(account, type) }
                        .firstOrNull { !it.isNullOrEmpty() }

                    // The lookup above tries the token types "Bearer", authtokenTypeOld and
                    // "lv.inbox.account" in that order, with duplicates removed, and the sequence
                    // stops at the first non-empty token. With the default argument only two types
                    // are checked; with "Token" it would be three. The else branch uses the flags
                    // read before recovery, so an account whose token was just copied from the
                    // password can also be refreshed.
                    if (!accessTokenToUse.isNullOrEmpty()) {
                        // Found access_token in old keys, save to new "Bearer" key
                        AccountManagerSingleton.setAuthToken(account, "Bearer", accessTokenToUse)
                    } else if (hasRefreshTokenInUserData || hasRefreshTokenInPassword) {
                        // No access token but we have refresh token - proactively refresh
                        if (isNetworkAvailable(context)) {
                            // The elapsed milliseconds around the coordinator call are reported
                            // only in the Success case.
                            val refreshStartTime = System.currentTimeMillis()
                            // Suspends until the coordinator answers; accounts are processed one
                            // after another, so a slow refresh delays the later accounts and the
                            // release of the latch.
                            val result = tokenRefreshCoordinator.refreshTokensForAccount(account)
                            val refreshDuration = System.currentTimeMillis() - refreshStartTime

                            // No outcome stops the loop or changes the flags. A failed, skipped or
                            // cancelled refresh leaves the account without a Bearer token until a
                            // later refresh.
                            when (result) {
                                is TokenRefreshResult.Success -> {
                                    FirebaseCrashlytics.getInstance().apply {
                                        setCustomKey("proactive_token_refresh", "success")
                                        setCustomKey("account_id", account.name.substringBefore("@").reversed())
                                        setCustomKey("refresh_duration_ms", refreshDuration)
                                        log("TOKEN_MIGRATION: Proactively refreshed access_token in ${refreshDuration}ms via coordinator")
                                    }
                                }
                                is TokenRefreshResult.Skipped -> {
                                    Log.d("TokenMigration", "Proactive refresh skipped for ${account.name} (deduped by coordinator)")
                                }
                                is TokenRefreshResult.NetworkError -> {
                                    FirebaseCrashlytics.getInstance().apply {
                                        setCustomKey("proactive_token_refresh", "failed_network")
                                        setCustomKey("account_id", account.name.substringBefore("@").reversed())
                                        setCustomKey("error_message", result.cause.message ?: "Unknown error")
                                        log("TOKEN_MIGRATION: Proactive refresh skipped due to network error - will retry later")
                                    }
                                    Log.w("TokenMigration", "Proactive token refresh failed due to network - will retry later")
                                }
                                is TokenRefreshResult.ReauthNeeded -> {
                                    // Token refresh failed and the user has to sign in again
                                    FirebaseCrashlytics.getInstance().apply {
                                        setCustomKey("proactive_token_refresh", "failed")
                                        setCustomKey("account_id", account.name.substringBefore("@").reversed())
                                        setCustomKey("error_message", result.reason)
                                        log("TOKEN_MIGRATION: Proactive token refresh failed - ${result.reason}")
                                        result.cause?.let { recordException(Exception("Proactive token refresh failed", it)) }
                                    }
                                    Log.e("TokenMigration", "Proactive token refresh failed (reauth needed): ${result.reason}")
                                }
                                is TokenRefreshResult.Cancelled -> {
                                    Log.w("TokenMigration", "Proactive token refresh cancelled for ${account.name}")
                                }
                                is TokenRefreshResult.AccountChanged -> {
                                    Log.w("TokenMigration", "Account changed during proactive refresh for ${account.name}")
                                }
                            }
                        } else {
                            Log.w("TokenMigration", "Network unavailable, skipping proactive token refresh for ${account.name}")
                            FirebaseCrashlytics.getInstance().apply {
                                setCustomKey("proactive_token_refresh", "skipped_no_network")
                                log("TOKEN_MIGRATION: Skipped proactive refresh - no network available")
                            }
                        }
                    }

                    // Remove a stale contact sync lock file for this account
                    try {
                        // The lock name embeds the full account name and lives in cacheDir.
                        val lockFile = File(context.cacheDir, "contact_sync_lock_${account.name}")
                        if (lockFile.exists()) {
                            // Only delete locks older than 5 minutes (300,000ms)
                            val age = System.currentTimeMillis() - lockFile.lastModified()
                            // A lock last modified 6 minutes ago has age 360,000 ms and is
                            // deleted; one from 4 minutes ago (240,000 ms) is kept.
                            if (age > 300_000L) {
                                lockFile.delete()
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("BaseApplication", "Failed to clean up contact sync lock", e)
                    }

                    // Migrate theme from legacy SharedPreferences to DataStore
                    migrateLegacyThemeIfNeeded(context)

                    // Check system notification permission and save it
                    val hasNotificationPermission = hasNotificationPermission(context)
                    // The same check is written once per account, and the value does not depend on
                    // the account. The theme migration just above also runs per account, but its
                    // own flag makes every call after the first return at once.
                    context.saveNotificationPermission(hasNotificationPermission)

                    // Ensure is_active flag is set (MUST be 'true' or 'false', never null)
                    val isActive = AccountManagerSingleton.getUserData(account, "is_active")
                    Log.d("TokenMigration", "Account ${account.name}: is_active=$isActive")
                    // Only null is replaced; an existing "true", "false" or any other string is
                    // left unchanged.
                    if (isActive == null) {
                        Log.d("TokenMigration", "Account ${account.name}: is_active was null, setting to 'false'")
                        AccountManagerSingleton.setUserData(account, "is_active", "false")
                    }
                }

                // Candidates for the active account, each the last matching account in the list
                val bearerAccount = oldAccounts.lastOrNull { account ->
                    !accountManager.peekAuthToken(account, "Bearer").isNullOrEmpty()
                }
                // These checks run after the loop, so they see tokens recovered or stored during
                // it. lastOrNull picks the latest-listed match: with [A, B] both holding refresh
                // tokens, B is the candidate.
                val refreshAccount = oldAccounts.lastOrNull { account ->
                    !AccountManagerSingleton.getUserData(account, "refresh_token").isNullOrEmpty()
                }
                val syncEnabledAccount = oldAccounts.lastOrNull { account ->
                    isContactSyncEnabled(account) || isCalendarSyncEnabled(account)
                }
                // oldAccounts.last() cannot throw here because the empty list returned earlier.
                Log.d("TokenMigration", "Heuristic: bearer=${bearerAccount?.name} refresh=${refreshAccount?.name} sync=${syncEnabledAccount?.name} last=${oldAccounts.last().name}")

                // Priority: is_active flag (preserved) > sync-enabled > bearer > refresh > last in list
                val activeAccount = previouslyActiveAccount
                    ?: syncEnabledAccount
                    ?: bearerAccount
                    ?: refreshAccount
                    ?: oldAccounts.last()
                // Example: accounts [A, B, C], none flagged active, B has contact sync on and C
                // has a Bearer token; the chain yields B, because sync-enabled outranks bearer.
                AccountManagerSingleton.setActiveAccount(activeAccount)
                // Both DataStore sync values come from the chosen account's system sync settings
                // only.
                context.saveContactSyncStatus(isContactSyncEnabled(activeAccount))
                context.saveCalendarSyncStatus(isCalendarSyncEnabled(activeAccount))
                Log.d("TokenMigration", "Active account set: ${activeAccount.name} (restored=${previouslyActiveAccount != null}, total=${oldAccounts.size})")

                // Crashlytics breadcrumb: no previously active account was found
                if (previouslyActiveAccount == null) {
                    // Recorded whenever the active account came from the heuristics rather than
                    // the preserved is_active flag.
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("auto_activate_account", "true")
                        setCustomKey("account_count", oldAccounts.size)
                        log("TOKEN_MIGRATION: No prior active account found, auto-activated first account")
                    }
                }

                // Validate migration results
                var hasErrors = false
                // Validation re-reads userData after all changes. An account without a refresh
                // token is reported but not removed, and the migration is still marked done.
                oldAccounts.forEach { account ->
                    val refreshToken = AccountManagerSingleton.getUserData(
                        account,
                        "refresh_token"
                    )

                    val isActive = AccountManagerSingleton.getUserData(account, "is_active") == "true"

                    if (refreshToken.isNullOrEmpty()) {
                        // User without any refresh token will be logged out - flag this!
                        FirebaseCrashlytics.getInstance().apply {
                            setCustomKey("validation_error", "no_refresh_token_after_migration")
                            // Reads "id" directly from AccountManager rather than through the
                            // singleton, with "unknown" when it is absent.
                            setCustomKey("account_id", accountManager.getUserData(account, "id") ?: "unknown")
                            setCustomKey("is_active_account", isActive)
                            log("TOKEN_MIGRATION: Account has no refresh_token after migration - user will be logged out")
                            recordException(
                                Exception("Migration validation failed: No refresh_token for account")
                            )
                        }
                        hasErrors = true
                    }
                }

                // Errors outrank recoveries in the summary: when there are errors, the recovery
                // count is not logged.
                if (hasErrors) {
                    Log.e("TokenMigration", "\u26a0\ufe0f Migration completed with ERRORS - some accounts missing tokens")
                } else if (refreshTokenRecoveryCount > 0) {
                    Log.w("TokenMigration", "\u2713 Migration completed with RECOVERIES - $refreshTokenRecoveryCount tokens restored")
                }

                // commit writes synchronously, so the flag is on disk before the function returns.
                // If it were missing, the full migration, including the database clear, would run
                // again on the next launch.
                migrationPrefs.edit().putBoolean("legacy_tokens_migrated", true).commit()
                return
            }

            // v3 repair: re-check the active account once after the migration
            if (!migrationPrefs.getBoolean("migration_v3_active_account_rechecked", false)) {
                // Reached only on launches after the full migration, because that branch returns.
                // The flag below is set even when there are no accounts, so the repair is
                // attempted once whatever it finds.
                val accounts = accountManager.getAccountsByType("lv.inbox.account")

                if (accounts.isNotEmpty()) {
                    // Check if currently stored active account has valid tokens
                    val currentActiveAccount = accounts.firstOrNull { account ->
                        AccountManagerSingleton.getUserData(account, "is_active") == "true"
                    }

                    // An account counts as valid with either a Bearer token or a refresh token in
                    // userData; having no active account at all counts as invalid.
                    val isCurrentActiveAccountValid = if (currentActiveAccount != null) {
                        // Account is "valid" if it has a token (access or refresh)
                        val hasAccessToken = !accountManager.peekAuthToken(currentActiveAccount, "Bearer").isNullOrEmpty()
                        val hasRefreshToken = !AccountManagerSingleton.getUserData(
                            currentActiveAccount,
                            "refresh_token"
                        ).isNullOrEmpty()
                        hasAccessToken || hasRefreshToken
                    } else {
                        false
                    }

                    // A valid active account is kept even if another account has sync enabled, so
                    // the heuristics only decide when repair is needed.
                    if (isCurrentActiveAccountValid) {
                        // Current active account is valid - keep it!
                        Log.d("BaseApplication", "v3 repair: current active account ${currentActiveAccount?.name} is valid, keeping")
                    } else {
                        // Current active account is missing or invalid - re-evaluate
                        val syncEnabledAccount = accounts.lastOrNull { account ->
                            isContactSyncEnabled(account) || isCalendarSyncEnabled(account)
                        }
                        val bearerAccount = accounts.lastOrNull { account ->
                            !accountManager.peekAuthToken(account, "Bearer").isNullOrEmpty()
                        }
                        val refreshAccount = accounts.lastOrNull { account ->
                            !AccountManagerSingleton.getUserData(account, "refresh_token").isNullOrEmpty()
                        }

                        // Keep priority order: sync-enabled > bearer > refresh > last
                        val newActiveAccount = syncEnabledAccount
                            ?: bearerAccount
                            ?: refreshAccount
                            ?: accounts.last()

                        // Uses the same priority as the full migration without the is_active step.
                        // For example, with no sync-enabled and no Bearer accounts, the last
                        // account holding a refresh token becomes active.
                        AccountManagerSingleton.setActiveAccount(newActiveAccount)
                        Log.d("BaseApplication", "v3 repair: re-evaluated active account \u2192 ${newActiveAccount.name}")

                        FirebaseCrashlytics.getInstance().log("TOKEN_MIGRATION: v3 repair - re-evaluated active account (was invalid)")
                    }
                }

                // apply writes asynchronously; if the process dies before the write lands, the
                // repair runs once more on the next launch.
                migrationPrefs.edit().putBoolean("migration_v3_active_account_rechecked", true).apply()
            }
        } finally {
            // Signal migration completion to waiting services
            migrationCompleteLatch.countDown()
        }
    }

    /**
     * clearAppCache and clearLegacyOutboxData catch their own errors, so only an exception from
     * clearAllDatabases skips the mark below and leads to another attempt on the next launch.
     */
    private suspend fun clearLocalDataAfterUpdateIfNeeded(context: Context) {
        if (!ChangeLogHelper.shouldClearLocalDataAfterUpdate(context)) {
            return
        }
        try {
            // Deletes all of cacheDir, including the Coil image cache and any contact sync lock
            // files.
            clearAppCache(context)
            databaseCleanupManager.clearAllDatabases()
            // Drop the legacy outbox data left from older installs
            clearLegacyOutboxData(context)
            ChangeLogHelper.markLocalDataClearedAfterUpdate(context)
            Timber.tag("UpdateCleanup").i("Cleared cache and databases after app update")
        } catch (e: Exception) {
            Timber.tag("UpdateCleanup").e(e, "Failed to clear local data after app update")
        }
    }

    /**
     * Deletes the legacy outbox entries of every account and then the legacy `outbox.db` database.
     */
    private fun clearLegacyOutboxData(context: Context) {
        // Entries are removed per account name before the database file is deleted. deleteDatabase
        // returns false when there is no such database, and that is only logged.
        try {
            val dataSource = OutboxDataSource(context)
            val accountManager = AccountManager.get(context)
            val accounts = accountManager.getAccountsByType("lv.inbox.account")
            accounts.forEach { account ->
                dataSource.deleteByAccount(account.name)
            }
            val deleted = context.deleteDatabase("outbox.db")
            Timber.tag("UpdateCleanup").i("Cleared legacy outbox database, deleted=%s", deleted)
        } catch (e: Exception) {
            Timber.tag("UpdateCleanup").e(e, "Error while clearing legacy outbox database")
        }
    }

    /**
     * Errors are logged and swallowed so that the database cleanup after it still runs.
     */
    private fun clearAppCache(context: Context) {
        try {
            deleteDir(context.cacheDir)
        } catch (e: Exception) {
            Timber.tag("UpdateCleanup").e(e, "Error while clearing app cache")
        }
    }

    /**
     * Depth-first: children are deleted before their directory, and the first child that cannot be
     * deleted aborts with false, leaving the rest in place. A null dir yields false, and a plain
     * file is simply deleted.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            // dir.list() returns null on an I/O error; then no children are visited and deleting
            // the still non-empty directory fails.
            dir.list()?.forEach { child ->
                if (!deleteDir(File(dir, child))) return false
            }
        }
        return dir?.delete() ?: false
    }

    /**
     * Migrate legacy theme from SharedPreferences to DataStore
     * Converts old theme values to new format: "light" and "dark" stay, anything else follows the system theme
     */
    suspend fun migrateLegacyThemeIfNeeded(context: Context) {
        // Uses its own flag file, separate from the token migration flags, so it runs once even
        // though the migration calls it for every account. Without a legacy value the default is
        // "default" on Android 10 and later and "light" before; a stored "default" on a device in
        // dark mode becomes "dark".
        val migrationPrefs = context.getSharedPreferences("legacy_theme_prefs", 0)

        // Check if migration already done
        if (migrationPrefs.getBoolean("theme_migrated", false)) {
            return
        }

        // Read old theme from SharedPreferences (key: "theme")
        val oldTheme = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("theme", if (AndroidUtils.isPost10()) "default" else "light")

        // Convert old theme to new format
        // Old: "light", "dark", "default"
        // New: "light", "dark"
        val newTheme = when (oldTheme) {
            "dark" -> "dark"
            "light" -> "light"
            // "default" -> follow system theme
            else -> if (isSystemDarkTheme(this)) "dark" else "light"
        }

        // Save to DataStore + fast cache
        context.saveTheme(newTheme)

        // The flag is set only after saveTheme returns, so if saving throws, the next call tries
        // the migration again.
        migrationPrefs.edit().putBoolean("theme_migrated", true).apply()
    }

    /**
     * Save theme preference to the fast cache and to DataStore
     */
    suspend fun Context.saveTheme(theme: String) {
        // The SharedPreferences copy is written first, and asynchronously, so the next start can
        // read it without suspending; the DataStore edit then suspends until it is persisted.
        // loadTheme writes the same key.
        getSharedPreferences("theme_cache", 0).edit().putString("cached_theme", theme).apply()
        dataStore.edit(SaveTheme(theme))
    }

    /**
     * Save notification permission status to DataStore
     */
    suspend fun Context.saveNotificationPermission(enabled: Boolean) {
        // The value is written on every call, without comparing it to the stored one.
        dataStore.edit(SaveNotificationPermission(enabled))
    }

    /**
     * Check if app has notification permission (runtime permission for Android 13+)
     */
    fun hasNotificationPermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 (API 33) and later the runtime grant decides; on older versions
            // notifications need no runtime grant, so the result is true.
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true // No runtime permission needed on Android < 13
        }

    /**
     * Writes the App Check debug secret into the SharedPreferences file used by the App Check
     * debug store of the default FirebaseApp. The file name embeds the Base64 encoded app name
     * "[DEFAULT]" and the Base64 encoded application id.
     */
    private fun seedAppCheckDebugSecret(secret: String) {
        try {
            val applicationId = FirebaseApp.getInstance().options.applicationId
            val appName = "[DEFAULT]"
            val encodedAppName = Base64.encodeToString(appName.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP)
            val encodedAppId = Base64.encodeToString(applicationId.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP)
            val preferenceName = "com.google.firebase.appcheck.debug.store.$encodedAppName+$encodedAppId"
            val debugLibraryPrefKey = "com.google.firebase.appcheck.debug.DEBUG_SECRET"

            val prefs = getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            prefs.edit().putString(debugLibraryPrefKey, secret).apply()
        } catch (e: Exception) {
            Timber.w(e, "BaseApplication: Failed to seed App Check debug secret")
        }
    }

    /**
     * getIsSyncable returns a positive value when the account is syncable, 0 when it is not and a
     * negative value when unknown. Only accounts that are explicitly syncable and have automatic
     * sync on count; the calendar check uses the same rule.
     */
    private fun isContactSyncEnabled(account: Account): Boolean =
        ContentResolver.getIsSyncable(account, android.provider.ContactsContract.AUTHORITY) > 0 &&
            ContentResolver.getSyncAutomatically(account, android.provider.ContactsContract.AUTHORITY)

    private fun isCalendarSyncEnabled(account: Account): Boolean =
        ContentResolver.getIsSyncable(account, android.provider.CalendarContract.AUTHORITY) > 0 &&
            ContentResolver.getSyncAutomatically(account, android.provider.CalendarContract.AUTHORITY)

    /**
     * Together with saveCalendarSyncStatus, this copies the chosen active account's system sync
     * settings into DataStore during the migration.
     */
    suspend fun Context.saveContactSyncStatus(isOn: Boolean) {
        dataStore.edit(SaveContactSyncStatus(isOn))
    }

    suspend fun Context.saveCalendarSyncStatus(isOn: Boolean) {
        dataStore.edit(SaveCalendarSyncStatus(isOn))
    }

    /**
     * The launcher badge and notifications are cleared on every start, including the first one
     * after launch.
     */
    override fun onStart(owner: LifecycleOwner) {
        if (wasInBackground) {
            wasInBackground = false
            // tryEmit never suspends, which suits the non-suspending lifecycle callback.
            _cameFromBackground.tryEmit(Unit)
        }
        // App reached foreground - clear launcher badge and all push notifications
        notificationHelper.clearLauncherBadgeAndNotifications()
    }

    override fun onStop(owner: LifecycleOwner) {
        wasInBackground = true
    }

    /**
     * Load saved language from DataStore and update app locale
     * Runs on the main dispatcher
     */
    private fun loadLanguageAndUpdateLocale() {
        // The launch returns at once; language is assigned later on the main thread, and the
        // locale update runs there too.
        appScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            val context = applicationContext
            // A saved language wins; otherwise the device locale's language code, such as "lv", is
            // used.
            language = getSavedLanguage(context) ?: Locale.getDefault().language
            language?.let { updateLocale(context, it) }
        }
    }

    private fun loadTheme() {
        appScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            // Refreshes the quick cache from DataStore on every start, so a theme saved through
            // DataStore elsewhere reaches the cache by the next start.
            theme = getSavedTheme(applicationContext) ?: "default"
            // Update fast cache for next restart
            applicationContext.getSharedPreferences("theme_cache", 0)
                .edit().putString("cached_theme", theme).apply()
        }
    }

    /**
     * Get saved theme from DataStore
     */
    private suspend fun getSavedTheme(context: Context): String? {
        // first() takes one snapshot and stops collecting; a missing key yields null.
        val preferences = context.dataStore.data.first()
        return preferences[SettingsDataStoreImpl.THEME_MODE]
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        language?.let { lang ->
            super.attachBaseContext(updateLocale(base, lang))
        }
    }

    /**
     * Get saved language from DataStore
     * Suspends until data is read from disk
     */
    private suspend fun getSavedLanguage(context: Context): String? {
        // Like getSavedTheme, this reads one snapshot; null means no language was saved, and
        // loadLanguageAndUpdateLocale then falls back to the device locale.
        val preferences = context.dataStore.data.first()
        return preferences[SettingsDataStoreImpl.APPLICATION_LANGUAGE]
    }

    /**
     * Check if the device has a validated internet connection
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        // Each step returns false at the first missing piece: no ConnectivityManager, no active
        // network, or no capabilities for it.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? android.net.ConnectivityManager ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Check that we have INTERNET capability AND validated connectivity
        // VALIDATED means the system has confirmed actual connectivity (not just connected)
        return capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Check if an exception is network-related (timeout, unreachable, etc.)
     */
    private fun isNetworkRelatedError(e: Exception): Boolean {
        val message = e.message ?: ""
        val cause = e.cause

        return when {
            // Check exception type
            e is java.net.UnknownHostException -> true
            e is java.net.SocketTimeoutException -> true
            e is java.net.ConnectException -> true
            e is java.nio.channels.UnresolvedAddressException -> true

            // Check message content
            message.contains("UnresolvedAddressException") -> true
            message.contains("Unable to resolve host") -> true
            message.contains("Network is unreachable") -> true
            message.contains("Connection refused") -> true
            message.contains("timeout") -> true

            // Check cause
            cause is Exception && isNetworkRelatedError(cause) -> true

            else -> false
        }
    }
}
