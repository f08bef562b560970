/*
 * Builds the calendar-sync screen for navigation. On each composition it reads the current
 * account, derives a domain flag and a trial flag from that account's stored user data, and wraps
 * both, with the server-side calendar state, in a CalendarSyncAction that the layout receives as
 * its sync callback.
 */
package lv.inbox.v2.navigation.graph

import android.accounts.AccountManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import lv.inbox.v2.welcome.ui.CalendarSyncScreenLayout

class CalendarSyncScreenLambda(
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val navController: NavHostController,
    private val permissionViewModel: PermissionViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke() {
        // collectAsState makes a change in this value recompose the screen. The State holder
        // itself, not a snapshot of its value, is passed to CalendarSyncAction.
        val calendarExistOnServerSide = welcomeScreenViewModel.calendarExistOnServerSide.collectAsState()

        // Calculate these values directly on each recomposition
        val hasCalendarSyncPermission = settingsViewModel.getAccount()?.let { account ->
            UserDataApiService.Companion.UserData.fromAccountData(account, AccountManager.get(context))?.domainId?.let { domainId ->
                domainId.toInt() >= 82
            } ?: false
        } ?: false

        // The account and its user data are read again here, separately from the permission check.
        // A missing account or missing user data gives false.
        val isAccountTrialStatus = settingsViewModel.getAccount()?.let { account ->
            val userData = UserDataApiService.Companion.UserData.fromAccountData(account, AccountManager.get(context))
            // Matches any letter case, so "Trial" counts. A null status compares as null and gives
            // false.
            userData?.status?.lowercase() == "trial"
        } ?: false

        // Permission needs a numeric domainId of 82 or more: "82" gives true and "81" gives false.
        // A non-numeric domainId makes toInt throw.
        // The domain gate (domainId of 82 or more) is CalendarSyncAction's EU-domain check.
        CalendarSyncScreenLayout(
            navHostController = navController,
            permissionViewModel = permissionViewModel,
            onSyncCalendar = CalendarSyncAction(
                isEuDomain = hasCalendarSyncPermission,
                isTrial = isAccountTrialStatus,
                calendarExist = calendarExistOnServerSide,
                welcomeScreenViewModel = welcomeScreenViewModel,
                settingsViewModel = settingsViewModel
            )
        )
    }
}
