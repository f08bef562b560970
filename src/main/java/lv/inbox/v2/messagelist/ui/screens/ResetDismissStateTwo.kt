/*
 * Animates the stored dismiss state back to rest; a null reference makes this a no-op.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.runtime.MutableState

suspend fun resetDismissStateTwo(dismissStateRef: MutableState<DismissState?>) {
    dismissStateRef.value?.animateTo(DismissValue.Default)
}
