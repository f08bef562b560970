/*
 * Navigation options that pop back to destination id 0, inclusively, before navigating.
 */
package lv.inbox.v2.navigation.graph

import androidx.navigation.NavOptionsBuilder

internal object HomeListNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.popUpTo(0, PopUpToInclusive)
    }

}
