/*
 * Pop-up option that also removes the popUpTo target from the back stack.
 */
package lv.inbox.v2.navigation.graph

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popupTo: PopUpToBuilder) {
        popupTo.inclusive = true
    }
}
