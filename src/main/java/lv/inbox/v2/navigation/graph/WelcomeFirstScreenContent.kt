/*
 * Composable for the first welcome screen that hands the navigation controller and view model
 * straight to WelcomeFirstScreenLayout, adding no state or logic.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.WelcomeFirstScreenLayout

@Composable
fun WelcomeFirstScreenContent(
    navController: NavHostController,
    welcomeScreenViewModel: WelcomeScreenViewModel
) {

    WelcomeFirstScreenLayout(navController, welcomeScreenViewModel)
}
