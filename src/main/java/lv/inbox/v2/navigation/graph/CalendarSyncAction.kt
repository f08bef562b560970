/*
 * Callable action that does nothing for an EU-domain trial account; otherwise, when calendarExist
 * reads true, it starts calendar sync and saves the contact sync status as true.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.State
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

internal class CalendarSyncAction(
    private val isEuDomain: Boolean,
    private val isTrial: Boolean,
    private val calendarExist: State<Boolean>,
    private val welcomeScreenViewModel: WelcomeScreenViewModel,
    private val settingsViewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        if (isEuDomain && isTrial) {
            return
        }
        // The state is read at each invoke, so its current value decides.
        if (calendarExist.value) {
            welcomeScreenViewModel.calendarSync()
            settingsViewModel.saveContactSyncStatus(true)
        }
    }
}
