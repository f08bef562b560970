/*
 * Navigates back by popping the current destination off the NavController's back stack.
 */
package lv.inbox.v2.message.ui

import androidx.navigation.NavController

private class NavigateBackCallback(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
