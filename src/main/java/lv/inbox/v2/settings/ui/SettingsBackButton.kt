/*
 * Draws the settings back arrow as an icon button that runs the given close callback when tapped.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun SettingsBackButton(
    onSettingsCloseClick: () -> Unit,
) {
    IconButton(
        onClick = remember(onSettingsCloseClick) {
            CloseSettingsAction(onSettingsCloseClick = onSettingsCloseClick)
        },
        modifier = Modifier.testTag("settings_back"),
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
        )
    }
}
