/*
 * Builds the general settings list as four lazy items in a fixed order: notification preferences,
 * account, other and misc. Each item receives the shared view models, theme mode and locale state
 * it uses.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.settings.SettingsViewModel
import java.util.Locale

/**
 * LazyListScope lambda for GeneralSettingsScreenLayout.
 */
internal class LazyColumnContent(
    private val settingsViewModel: SettingsViewModel,
    private val permissionViewModel: PermissionViewModel,
    private val themeMode: String,
    private val onToneClick: () -> Unit,
    private val localAppLocale: MutableState<Locale>,
    private val isEuDomain: Boolean,
    private val isTrial: Boolean,
    private val showCalendarSubscriptionDialogDelegate: MutableState<Boolean>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {

    /**
     * Called with the hosting list's LazyListScope. Each scope.item call adds one row without a
     * key, so the on-screen order follows the order of these calls.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        scope.item {
            NotificationPreferencesItem(
                settingsViewModel,
                permissionViewModel,
                themeMode,
                onToneClick
            )
        }

        scope.item { AccountItem(settingsViewModel, themeMode, localAppLocale) }

        // Only this section receives the EU-domain and trial flags and the calendar subscription
        // dialog state. That state is a MutableState, so this section can write to it.
        scope.item {
            OtherItem(
                settingsViewModel,
                permissionViewModel,
                themeMode,
                localAppLocale,
                isEuDomain,
                isTrial,
                showCalendarSubscriptionDialogDelegate
            )
        }

        scope.item { MiscItem(settingsViewModel, themeMode, localAppLocale) }
    }
}
