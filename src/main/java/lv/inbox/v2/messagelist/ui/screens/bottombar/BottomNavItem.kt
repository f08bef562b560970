/*
 * Describes one bottom navigation entry with a route, a title, and separate selected and
 * unselected icons.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

data class BottomNavItem(
    val route: String,
    val title: String,
    val selectedIcon: Int,
    val unselectedIcon: Int
)
