/*
 * Holds a settings callback and renders it in a lazy list as the shared AddNew row with settings
 * text, icon and tag.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsItem(
    private val onSettingsClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        AddNew(
            onClick = onSettingsClick,
            textResource = lv.inbox.mailapp.R.string.settings,
            painterResource = lv.inbox.mailapp.theme.R.drawable.settings_icon,
            tag = "drawer_settings",
        )
    }
}
