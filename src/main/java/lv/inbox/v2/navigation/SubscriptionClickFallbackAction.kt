/*
 * Fallback click handler that calls handleSubscriptionClick with its context. It supplies a
 * ShowSubscriptionDialogFallbackAction, built on the shared flag, as the way to open the
 * subscription dialog.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SubscriptionClickFallbackAction(
	private val context: Context,
	private val showSubscriptionDialog: MutableState<Boolean>,
):
	() -> Unit {

	override fun invoke() {
		handleSubscriptionClick(
			context = context,
			onShowDialog = ShowSubscriptionDialogFallbackAction(
				showSubscriptionDialog = showSubscriptionDialog
			)
		)
	}
}
