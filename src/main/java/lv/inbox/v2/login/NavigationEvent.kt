/*
 * Defines the closed set of navigation and UI events for the login screens, where only toasts
 * carry data (their message text).
 */
package lv.inbox.v2.login

sealed class NavigationEvent {
    object NavigateToWelcome : NavigationEvent()
    object NavigateToHome : NavigationEvent()
    object NavigateToAuthentication : NavigationEvent()
    object LogOut : NavigationEvent()
    object ShowLoginUI: NavigationEvent()
    data class ShowToast(val message: String): NavigationEvent()
}
