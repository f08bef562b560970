/*
 * Function object that opens the subscription dialog by setting the shared flag.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class ShowSubscriptionDialogAction(
	private val showSubscriptionDialog: MutableState<Boolean>,
):
	() -> Unit {

	override fun invoke() {
		showSubscriptionDialog.value = true
	}
}
