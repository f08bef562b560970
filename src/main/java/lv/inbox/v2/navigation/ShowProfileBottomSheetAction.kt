/*
 * Function object that opens the profile bottom sheet by setting its shared visibility flag.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

internal class ShowProfileBottomSheetAction(
	private val showProfileBottomSheet: MutableState<Boolean>,
):
	() -> Unit {

	override fun invoke() {
		showProfileBottomSheet.value = true
	}
}
