/*
 * Callback that hands a subscription click to handleSubscriptionClick, giving it an
 * OpenSubscriptionDialog so it can show the dialog through the shared flag.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SubscriptionClick(
    private val context: Context,
    private val showSubscriptionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        handleSubscriptionClick(
            context = context,
            onShowDialog = OpenSubscriptionDialog(showSubscriptionDialog)
        )
    }
}
