/*
 * Supplies the send button's icon as a remembered object keyed on isOutbox, so invoke just draws
 * the matching 28 dp white icon for that flag. The envelope drawable comes from the theme module's
 * R class, not the app's.
 */
package lv.inbox.v2.navigation

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.theme.R

/**
 * Remember and return the appropriate icon for the send/outbox button.
 * Refresh icon when on Outbox folder, envelope icon otherwise.
 */
@Composable
fun rememberOutboxSendIcon(isOutbox: Boolean): OutboxSendIcon {
    return remember(isOutbox) {
        OutboxSendIcon(isOutbox)
    }
}

class OutboxSendIcon(
    private val isOutbox: Boolean
) {
    @Composable
    operator fun invoke() {
        // Both branches share size and tint, so only the image differs. With a null
        // contentDescription, accessibility services get no label for the icon.
        if (isOutbox) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = androidx.compose.ui.graphics.Color.White
            )
        } else {
            Icon(
                painter = painterResource(id = R.drawable.envelope_icon),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = androidx.compose.ui.graphics.Color.White
            )
        }
    }
}
