/*
 * Draws a compact top bar for a compose screen, with a back arrow on the left and attach and send
 * buttons on the right. Each button only forwards its tap to a callback the caller supplies, so
 * the bar holds no state of its own. Test tags on the bar and on each button let UI tests find
 * them.
 */
package lv.inbox.v2.compose.ui.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun ComposableMenu(
    onBackClick: () -> Unit,
    onAttachmentClick: () -> Unit,
    onSendClick: () -> Unit
) {
    // The height is fixed at 50dp. The background uses the theme's background colour because the
    // container colour set below is fully transparent.
    TopAppBar(modifier = Modifier
        .height(50.dp)
        .background(MaterialTheme.colorScheme.background)
        .testTag("compose_menu"),
        title = {
            Text(text = "")
        },
        navigationIcon = {
            IconButton(modifier = Modifier.testTag("compose_menu_back"), onClick = onBackClick) {
                // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    contentDescription = "Back"
                )
            }
        },
        actions = {
            IconButton(
                modifier = Modifier
                    .size(60.dp)
                    .testTag("compose_menu_attach"),
                onClick = onAttachmentClick
            ) {
                Icon(
                    imageVector = Icons.Default.AttachFile,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    contentDescription = "Attach"
                )
            }
            IconButton(
                modifier = Modifier
                    .size(60.dp)
                    .testTag("compose_menu_send"),
                onClick = onSendClick
            ) {
                Icon(
                    imageVector = Icons.Default.Send,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant, contentDescription = "Send"
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent.copy(alpha = 0f))
    )
}

@Preview
@Composable
fun MenuPreview() {
    // The callbacks are no-op lambdas because the preview only renders the bar and never handles
    // taps.
    ComposableMenu(onBackClick = {}, onAttachmentClick = {}, onSendClick = {})
}
