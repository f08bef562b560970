/*
 * Compose effect that shows the rating dialog through the hosting Activity when shouldShow is true
 * and the manager reports that a dialog is due.
 */
package lv.inbox.v2.rating

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext

@Composable
fun AppRatingEffect(
    shouldShow: Boolean,
    appRatingManager: AppRatingManager,
    onComplete: () -> Unit = {},
) {
    val context = LocalContext.current

    // Keyed on shouldShow, so the block restarts only when the flag changes, and a false value
    // never calls onComplete.
    LaunchedEffect(shouldShow) {
        if (shouldShow && appRatingManager.shouldShowRatingDialog()) {
            val activity = context as? Activity

            if (activity != null) {
                appRatingManager.showRatingDialog(activity, onComplete)
            } else {
                // A context that is not an Activity cannot start the review flow, so the caller is
                // released at once.
                onComplete()
            }
        } else if (shouldShow) {
            onComplete()
        }
    }
}
