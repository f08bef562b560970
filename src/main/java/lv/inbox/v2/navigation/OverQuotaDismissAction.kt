/*
 * Function object that marks the over-quota notice as dismissed by setting its shared flag.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class OverQuotaDismissAction(
	private val overQuotaDismissed: MutableState<Boolean>,
):
	() -> Unit {

	override fun invoke() {
		overQuotaDismissed.value = true
	}
}
