/*
 * Decides whether an in-app rating prompt is due and launches it through the Google Play review
 * flow, or through Huawei AppGallery if Google is not there. shouldShowRatingDialog checks four
 * gates: a Remote Config flag, an install age of at least 60 days, at least 60 days since the last
 * prompt, and the presence of either store's services. showRatingDialog is meant to follow a true
 * result. The time of the last prompt is kept in private shared preferences and is written only
 * after a prompt is launched, and the 60-day cooldown reads that value back.
 */
package lv.inbox.v2.rating

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.huawei.hms.api.HuaweiApiAvailability
import java.time.Duration
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class AppRatingManager @Inject constructor(
    private val context: Context,
) {
    companion object {
        private const val PREFS_NAME = "app_rating_prefs"
        private const val KEY_LAST_RATING_SHOWN = "last_rating_shown"
        private const val FEEDBACK_DIALOG_SHOW_VALUE = "feedbackDialogShowValue"
        private const val TWO_MONTHS_DAYS = 60L
        private const val TAG = "AppRatingManager"
    }

    /**
     * Created on first access rather than when the singleton is constructed.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private val firebaseRemoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance()
    }

    /**
     * Returns false at the first gate that fails, in the order flag, install age, cooldown,
     * services, so a disabled flag skips all the other lookups.
     */
    fun shouldShowRatingDialog(): Boolean {
        if (!firebaseRemoteConfig.getBoolean(FEEDBACK_DIALOG_SHOW_VALUE)) {
            Timber.tag(TAG).d("Feedback dialog disabled in Remote Config")
            return false
        }

        // A failed package lookup makes the user not eligible instead of throwing to the caller.
        try {
            if (isNewInstallUser()) {
                Timber.tag(TAG).d("App installed less than 2 months ago, skipping rating dialog")
                return false
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking app install time")
            return false
        }

        if (isSmallTimePeriodFromLastShow()) {
            Timber.tag(TAG).d("Rating dialog was shown less than 2 months ago, skipping")
            return false
        }

        if (!isPlayServicesAvailable()) {
            Timber.tag(TAG).d("Neither Google Play nor Huawei services available")
            return false
        }

        return true
    }

    fun showRatingDialog(
        activity: Activity,
        onComplete: () -> Unit = {},
    ) {
        // Google is preferred when both services are present, and if neither is present onComplete
        // still runs so the caller is released.
        when {
            isGooglePlayServicesAvailable() -> {
                showGoogleRatingDialog(activity, onComplete)
            }

            isHuaweiServicesAvailable() -> {
                showHuaweiRatingDialog(activity, onComplete)
            }

            else -> {
                Timber.tag(TAG).w("No rating service available")
                onComplete()
            }
        }
    }

    private fun showGoogleRatingDialog(
        activity: Activity,
        onComplete: () -> Unit,
    ) {
        val reviewManager = ReviewManagerFactory.create(context)
        val request = reviewManager.requestReviewFlow()

        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                // A completion listener fires whether the flow succeeded or not, so the cooldown
                // starts even if the user dismissed the prompt.
                flow.addOnCompleteListener {
                    saveRatingShownTime()
                    Timber.tag(TAG).d("Google Play rating dialog completed")
                    onComplete()
                }
            } else {
                // A failed request leaves the stored time unchanged, so the prompt can be offered
                // again at the next eligible check.
                Timber
                    .tag(TAG)
                    .e(task.exception, "Failed to request Google Play review flow")
                onComplete()
            }
        }
    }

    private fun showHuaweiRatingDialog(
        activity: Activity,
        onComplete: () -> Unit,
    ) {
        try {
            // Try to open Huawei AppGallery comment page
            val intent = Intent("com.huawei.appmarket.intent.action.guidecomment")
            intent.setPackage("com.huawei.appmarket")
            activity.startActivity(intent)
            // Stored only after startActivity returns; if it throws, for example
            // ActivityNotFoundException when AppGallery is absent, nothing is saved.
            saveRatingShownTime()
            Timber.tag(TAG).d("Huawei AppGallery rating dialog launched")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to launch Huawei rating dialog")
        }
        // Runs after both success and failure, so the caller is always released.
        onComplete()
    }

    /**
     * Example: with a first install 59 days ago, the install instant is after now minus 60 days,
     * so the user counts as new; at 61 days the user does not.
     */
    private fun isNewInstallUser(): Boolean {
        val appInstallTime = getAppInstallTime()
        val twoMonthsAgo = Instant.now().minus(Duration.ofDays(TWO_MONTHS_DAYS))
        return Instant
            .ofEpochMilli(appInstallTime)
            .isAfter(twoMonthsAgo)
    }

    private fun isSmallTimePeriodFromLastShow(): Boolean {
        val lastShownTime = prefs.getLong(KEY_LAST_RATING_SHOWN, 0L)
        // Zero is the default for a missing key and means no prompt has been recorded, so no
        // cooldown applies.
        if (lastShownTime == 0L) return false

        val twoMonthsAgo = Instant.now().minus(Duration.ofDays(TWO_MONTHS_DAYS))
        return Instant
            .ofEpochMilli(lastShownTime)
            .isAfter(twoMonthsAgo)
    }

    private fun getAppInstallTime(): Long {
        val packageInfo =
            context.packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.firstInstallTime
    }

    private fun saveRatingShownTime() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the listener thread is not blocked.
        prefs.edit().putLong(KEY_LAST_RATING_SHOWN, System.currentTimeMillis()).apply()
    }

    private fun isPlayServicesAvailable(): Boolean = isGooglePlayServicesAvailable() || isHuaweiServicesAvailable()

    /**
     * Any exception from the availability query is logged and reported as unavailable.
     */
    private fun isGooglePlayServicesAvailable(): Boolean = try {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Only SUCCESS counts, and any other status, such as an outdated services version, is
        // treated as unavailable.
        googleApiAvailability.isGooglePlayServicesAvailable(context) ==
                com.google.android.gms.common.ConnectionResult.SUCCESS
    } catch (e: Exception) {
        Timber.tag(TAG).e(e, "Error checking Google Play Services")
        false
    }

    private fun isHuaweiServicesAvailable(): Boolean = try {
        val huaweiApiAvailability = HuaweiApiAvailability.getInstance()
        huaweiApiAvailability.isHuaweiMobileServicesAvailable(context) ==
                com.huawei.hms.api.ConnectionResult.SUCCESS
    } catch (e: Exception) {
        Timber.tag(TAG).e(e, "Error checking Huawei Mobile Services")
        false
    }
}
