/*
 * Places the remaining settings section in a lazy list, passing through both view models, the
 * theme mode and the isEuDomain and isTrial flags. A calendar subscription click only sets the
 * shared dialog flag to true; whoever owns that state decides when to draw the dialog.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.util.Locale
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.settings.SettingsViewModel

@Composable
internal fun LazyItemScope.OtherItem(
    settingsViewModel: SettingsViewModel,
    permissionViewModel: PermissionViewModel,
    themeMode: String,
    localAppLocale: MutableState<Locale>,
    isEuDomain: Boolean,
    isTrial: Boolean,
    showCalendarSubscriptionDialog: MutableState<Boolean>,
) {
    OtherSection(
        settingsViewModel = settingsViewModel,
        permissionViewModel = permissionViewModel,
        themeMode = themeMode,
        currentLocale = localAppLocale.value,
        isEuDomain = isEuDomain,
        isTrial = isTrial,
        onCalendarSubscriptionClick = remember {
            ShowCalendarSubscriptionDialog(
                showCalendarSubscriptionDialog = showCalendarSubscriptionDialog,
            )
        },
    )
}
