/*
 * Navigation callback that leaves the current screen by popping the back stack.
 */
package lv.inbox.v2.message.ui

import androidx.navigation.NavController

class NotSpamBackAction(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
