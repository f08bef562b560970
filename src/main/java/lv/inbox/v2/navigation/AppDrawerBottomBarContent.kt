/*
 * Fills the bottom bar by handing the theme mode and navigation controller unchanged to the
 * message list's bottom navigation bar.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import lv.inbox.v2.messagelist.ui.screens.bottombar.MessageListBottomNavigationBar

/**
 * Renders the message list bottom navigation bar.
 */
@Composable
fun AppDrawerBottomBarContent(
    themeMode: String,
    navController: NavHostController
) {
    MessageListBottomNavigationBar(themeMode, navController)
}
