/*
 * Function object for the fallback path that sets the same subscription-dialog flag to true.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class ShowSubscriptionDialogFallbackAction(
	private val showSubscriptionDialog: MutableState<Boolean>,
):
	() -> Unit {

	override fun invoke() {
		showSubscriptionDialog.value = true
	}
}
