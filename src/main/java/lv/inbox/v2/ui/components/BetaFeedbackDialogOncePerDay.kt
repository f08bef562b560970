/*
 * Decides once, when this composable first enters composition, whether to show a beta feedback
 * prompt, and then hosts that prompt and a detailed feedback form. A remote config flag gates the
 * check. When the flag is on, the installed version code is compared with values kept in a private
 * SharedPreferences file. The code then either resets the counters for the new version or applies
 * the wait, cap and spacing rules. Two Compose state flags drive the UI: tapping feedback in the
 * prompt hides it and opens the form, and both use one AttachmentViewModel.
 */
package lv.inbox.v2.ui.components

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.feedback.ui.FeedbackLayout
import lv.inbox.v2.util.FirebaseConfig

/**
 * Per-version bookkeeping keys: the version code last recorded, when it was first seen, and how
 * many times and when the prompt was raised for it.
 */
private const val BETA_FEEDBACK_VERSION_CODE = "beta_feedback_version_code"
private const val BETA_FEEDBACK_VERSION_INSTALL_TIME =
    "beta_feedback_version_install_time"
private const val BETA_FEEDBACK_SHOW_COUNT = "beta_feedback_show_count"
private const val BETA_FEEDBACK_LAST_SHOWN = "beta_feedback_last_shown"
/**
 * Serves both as the key handed to FirebaseConfig.get and as the remote config boolean read
 * afterwards.
 */
private const val BETA_FEEDBACK_DIALOG_SHOW_VALUE =
    "betaFeedbackDialogShowValue"
private const val BETA_FEEDBACK_MAX_SHOWS = 5
private const val BETA_FEEDBACK_DAYS_BEFORE_FIRST_SHOW = 7L
private const val BETA_FEEDBACK_REPEAT_DAYS = 14L
/**
 * Public so that other code can open the same preferences file by name.
 */
const val BETA_FEEDBACK_DIALOG_PREFS = "beta_feedback_dialog_prefs"

/**
 * Shows the beta feedback dialog when enabled by remote config.
 *
 * The dialog appears only after the current app version has been seen for
 * [BETA_FEEDBACK_DAYS_BEFORE_FIRST_SHOW] days, at most [BETA_FEEDBACK_MAX_SHOWS]
 * times per version, and at least [BETA_FEEDBACK_REPEAT_DAYS] days apart.
 * State is tracked in SharedPreferences.
 */
@Composable
fun BetaFeedbackDialogOncePerDay() {
    val context = LocalContext.current

    // remember keeps a single preferences handle across recompositions instead of fetching it on
    // every pass.
    val prefs = remember {
        context.getSharedPreferences(
            BETA_FEEDBACK_DIALOG_PREFS,
            Context.MODE_PRIVATE
        )
    }
    
    var showBetaDialog by remember { mutableStateOf(false) }
    var showFeedbackDialog by remember { mutableStateOf(false) }
    // The same instance goes to both dialogs below.
    val attachmentVm: AttachmentViewModel = viewModel()
    
    // One-time evaluation: check RC, current version state, and show conditions.
    LaunchedEffect(Unit) {
        // All checks run in the second callback; the first is an empty lambda.
        FirebaseConfig.get(
            BETA_FEEDBACK_DIALOG_SHOW_VALUE,
            { },
            { _ ->
                val showDialog =
                    FirebaseRemoteConfig.getInstance()
                        .getBoolean(BETA_FEEDBACK_DIALOG_SHOW_VALUE)
                // With the flag off, nothing is read from or written to the preferences.
                if (!showDialog) return@get

                val currentTimeMs = System.currentTimeMillis()
                val currentVersionCode = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.PackageInfoFlags.of(0)
                        ).longVersionCode
                    } else {
                        @Suppress("DEPRECATION")
                        context.packageManager.getPackageInfo(
                            context.packageName,
                            0
                        ).versionCode.toLong()
                    }
                } catch (_: Exception) {
                    // A fallback of 0 is never greater than the stored code, so it never triggers
                    // the reset branch.
                    0L
                }

                val savedVersionCode = prefs.getLong(BETA_FEEDBACK_VERSION_CODE, 0L)
                val savedVersionInstallTime =
                    prefs.getLong(BETA_FEEDBACK_VERSION_INSTALL_TIME, 0L)
                val savedShowCount = prefs.getInt(BETA_FEEDBACK_SHOW_COUNT, 0)
                val savedLastShown = prefs.getLong(BETA_FEEDBACK_LAST_SHOWN, 0L)

                // New version => reset state for this version session
                if (currentVersionCode > savedVersionCode) {
                    prefs.edit()
                        .putLong(BETA_FEEDBACK_VERSION_CODE, currentVersionCode)
                        .putLong(
                            BETA_FEEDBACK_VERSION_INSTALL_TIME,
                            currentTimeMs
                        )
                        .putInt(BETA_FEEDBACK_SHOW_COUNT, 0)
                        .putLong(BETA_FEEDBACK_LAST_SHOWN, 0L)
                        .apply()
                    return@get
                }

                // Same version => enforce rules
                val daysSinceVersionFirstSeen =
                    (currentTimeMs - savedVersionInstallTime) /
                        (24L * 60 * 60 * 1000)
                if (daysSinceVersionFirstSeen < BETA_FEEDBACK_DAYS_BEFORE_FIRST_SHOW) {
                    return@get
                }

                // After 5 recorded shows for this version, the prompt stays hidden until a newer
                // version resets the count.
                if (savedShowCount >= BETA_FEEDBACK_MAX_SHOWS) {
                    return@get
                }

                // A stored 0 means the prompt has not been raised since the last reset.
                val shouldShowNow = if (savedLastShown == 0L) {
                    true
                } else {
                    val daysSinceLastShown =
                        (currentTimeMs - savedLastShown) /
                            (24L * 60 * 60 * 1000)
                    // For example, a gap of exactly 14 whole days passes, while 13.9 days floors
                    // to 13 and fails.
                    daysSinceLastShown >= BETA_FEEDBACK_REPEAT_DAYS
                }

                // The count and timestamp are saved as soon as the prompt is raised, so a prompt
                // the user dismisses still counts toward the limits.
                if (shouldShowNow) {
                    showBetaDialog = true
                    prefs.edit()
                        .putLong(BETA_FEEDBACK_LAST_SHOWN, currentTimeMs)
                        .putInt(BETA_FEEDBACK_SHOW_COUNT, savedShowCount + 1)
                        .apply()
                }
            }
        )
    }
    
    // Show beta feedback dialog
    if (showBetaDialog) {
        // Lets UI tests find the prompt.
        Box(modifier = Modifier.testTag("beta_feedback_dialog_once")) {
            BetaFeedbackDialog(
                onDismiss = { showBetaDialog = false },
                onFeedbackClick = {
                    showBetaDialog = false
                    // Open detailed feedback dialog
                    showFeedbackDialog = true
                },
                fileViewModal = attachmentVm
            )
        }
    }
    
    // Show detailed feedback dialog
    if (showFeedbackDialog) {
        // Dismissing the form clears only its own flag, and the prompt stays hidden because its
        // flag was already cleared.
        FeedbackLayout(
            fileViewModal = attachmentVm,
            onDismiss = { showFeedbackDialog = false }
        )
    }
}
