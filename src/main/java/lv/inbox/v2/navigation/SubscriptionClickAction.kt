/*
 * Click handler that passes its context to handleSubscriptionClick. It also passes a
 * ShowSubscriptionDialogAction built on the shared dialog flag, so that call can open the dialog.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SubscriptionClickAction(
	private val context: Context,
	private val showSubscriptionDialog: MutableState<Boolean>,
):
	() -> Unit {

	override fun invoke() {
		handleSubscriptionClick(
			context = context,
			onShowDialog = ShowSubscriptionDialogAction(
				showSubscriptionDialog = showSubscriptionDialog
			)
		)
	}
}
