/*
 * Places the notification preferences section in a lazy list, handing it the settings and
 * permission view models, the theme mode and the tone click callback unchanged.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.settings.SettingsViewModel

@Composable
internal fun LazyItemScope.NotificationPreferencesItem(
    settingsViewModel: SettingsViewModel,
    permissionViewModel: PermissionViewModel,
    themeMode: String,
    onToneClick: () -> Unit,
) {
    NotificationPreferencesSection(
        settingsViewModel = settingsViewModel,
        permissionViewModel = permissionViewModel,
        themeMode = themeMode,
        onToneClick = onToneClick,
    )
}
