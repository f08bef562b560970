package lv.inbox.v2.changelog

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Helper class to determine if changelog should be shown
 */
object ChangeLogHelper {

    private const val PREFS_NAME = "changelog_prefs"
    private const val KEY_LAST_VERSION_CODE = "last_version_code"
    private const val KEY_SHOWN_AFTER_MIGRATION = "shown_after_migration"
    private const val KEY_LAST_CLEANUP_VERSION_CODE = "last_cleanup_version_code"

    // Migration source flag
    private const val MIGRATION_PREFS_NAME = "account_migration_prefs"
    private const val KEY_LEGACY_TOKENS_MIGRATED = "legacy_tokens_migrated"

    /**
     * Get current app version code
     */
    @Suppress("DEPRECATION")
    fun getCurrentVersionCode(context: Context): Long {
        return try {
            // API 33+ takes PackageInfoFlags. The int-flag overload is deprecated there.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0)
            }

            // longVersionCode exists from API 28. Older devices only have the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed lookup yields 0, which is never newer than a stored code. Nothing is shown
            // or cleaned in that case.
            0L
        }
    }

    /**
     * Get current app version name
     */
    fun getCurrentVersionName(context: Context): String {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            // versionName may be null, and an empty string stands in for it.
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Check if changelog should be shown
     *
     * Logic:
     * 1. If user just migrated from legacy version -> show
     * 2. If this is a newer version than last seen -> show
     * 3. First install (fresh install) -> don't show
     */
    fun shouldShowChangelog(context: Context): Boolean {
        val currentVersionCode = getCurrentVersionCode(context)
        val changelogPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // -1 means no baseline has been stored yet, which happens on a fresh install or after app
        // data is cleared.
        val lastSeenVersionCode = changelogPrefs.getLong(KEY_LAST_VERSION_CODE, -1L)

        // First run - check if this is a fresh install or migration
        if (lastSeenVersionCode == -1L) {
            val migrationPrefs = context.getSharedPreferences(MIGRATION_PREFS_NAME, Context.MODE_PRIVATE)
            val wasMigrated = migrationPrefs.getBoolean(KEY_LEGACY_TOKENS_MIGRATED, false)

            // Save current version as "seen"
            changelogPrefs.edit().putLong(KEY_LAST_VERSION_CODE, currentVersionCode).apply()

            // Show changelog only if user migrated from legacy version
            // and hasn't seen the migration changelog yet
            val shownAfterMigration = changelogPrefs.getBoolean(KEY_SHOWN_AFTER_MIGRATION, false)
            // Only a migrated user who has not yet seen the changelog gets it on the first run.
            return wasMigrated && !shownAfterMigration
        }

        // If current version is newer than last seen, show changelog
        return currentVersionCode > lastSeenVersionCode
    }

    /**
     * Mark changelog as shown for current version
     */
    fun markChangelogShown(context: Context) {
        val currentVersionCode = getCurrentVersionCode(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Also sets the migration flag, so the migration changelog appears at most once.
        prefs.edit()
            .putLong(KEY_LAST_VERSION_CODE, currentVersionCode)
            .putBoolean(KEY_SHOWN_AFTER_MIGRATION, true)
            .apply()
    }

    /**
     * Check if local data should be cleaned after app update.
     * Returns true only when app update is detected (version code increased)
     * and cleanup was not already done for current version.
     */
    fun shouldClearLocalDataAfterUpdate(context: Context): Boolean {
        val currentVersionCode = getCurrentVersionCode(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val lastSeenVersionCode = prefs.getLong(KEY_LAST_VERSION_CODE, -1L)

        // First install or missing baseline should not trigger cleanup.
        if (lastSeenVersionCode == -1L) {
            return false
        }

        // KEY_LAST_VERSION_CODE is shared with the changelog logic. Once markChangelogShown or a
        // first-run shouldShowChangelog has stored the current code, this is false, so call this
        // check before those.
        val isAppUpdated = currentVersionCode > lastSeenVersionCode
        val cleanupAlreadyDoneForVersion =
            prefs.getLong(KEY_LAST_CLEANUP_VERSION_CODE, -1L) == currentVersionCode

        // Example: last seen 41, current 42, cleanup stored 42 gives false. If cleanup stored 41,
        // it gives true.
        return isAppUpdated && !cleanupAlreadyDoneForVersion
    }

    /**
     * Mark that one-time local data cleanup was already done for current version.
     */
    fun markLocalDataClearedAfterUpdate(context: Context) {
        val currentVersionCode = getCurrentVersionCode(context)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putLong(KEY_LAST_CLEANUP_VERSION_CODE, currentVersionCode)
            .apply()
    }

    /**
     * Check if the current version has a changelog entry
     */
    fun isCurrentVersionInChangelog(context: Context, changeLog: ChangeLog): Boolean {
        val currentVersionCode = getCurrentVersionCode(context)

        // A non-numeric versioncode attribute gives null and never matches.
        return changeLog.releases.any { release ->
            release.versionCode.toLongOrNull() == currentVersionCode
        }
    }
}
