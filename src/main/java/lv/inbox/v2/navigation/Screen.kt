/*
 * Navigation destinations, each holding the route string used to register and reach it in the nav
 * graph.
 */
package lv.inbox.v2.navigation

sealed class Screen(var route: String) {
    /**
     * The route string here differs from the object's name, so code comparing routes as text must
     * use this value.
     */
    object HomeListScreen : Screen("EnvelopeListScreen")
    object NotificationsScreen : Screen("NotificationsScreen")
    object WelcomeScreen : Screen("WelcomeScreen")
    object AuthenticationScreen : Screen("AuthenticationScreen")
    object FilesScreen : Screen("FilesScreen")
    object CalendarSyncScreen : Screen("CalendarSyncScreen")
    object ContactSyncScreen : Screen("ContactSyncScreen")
    object ContactImportScreen : Screen("ContactImportScreen")
    object NewsScreen : Screen("NewsScreen")
}
