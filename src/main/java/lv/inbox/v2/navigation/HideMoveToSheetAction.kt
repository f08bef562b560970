/*
 * Function object that hides the move-to sheet by clearing its shared visibility flag.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class HideMoveToSheetAction(
	private val moveToSheetStateShow: MutableState<Boolean>,
):
	() -> Unit {

	override fun invoke() {
		moveToSheetStateShow.value = false
	}
}
