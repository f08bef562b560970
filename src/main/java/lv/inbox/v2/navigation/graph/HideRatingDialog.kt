/*
 * Callback that sets the shared showRatingDialog state to false when invoked.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.MutableState

internal class HideRatingDialog(private val showRatingDialog: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        showRatingDialog.value = false
    }
}
