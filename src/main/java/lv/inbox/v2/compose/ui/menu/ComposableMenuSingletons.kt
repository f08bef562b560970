/*
 * Holds four shared composable lambdas for menu slots: an empty one, a back-arrow icon, and
 * attachment and send icons fixed at 30 dp.
 */
package lv.inbox.v2.compose.ui.menu

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The fields are vars, so reassigning one changes what every later reader of it draws.
 */
object `ComposableSingletons$ComposableMenuKt` {
    /**
     * Draws nothing, so it can fill an empty slot.
     */
    internal var lambda_1: @Composable () -> Unit = @Composable {}

    internal var lambda_2: @Composable () -> Unit = @Composable {
        // Keeps the icon's default size, unlike the two icons below.
        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back")
    }

    internal var lambda_3: @Composable () -> Unit = @Composable {
        // size sets both width and height, so the icon is a 30 dp square.
        Icon(
            imageVector = Icons.Filled.AttachFile,
            contentDescription = "Attachment",
            modifier = Modifier
                .size(30.dp)
        )
    }

    internal var lambda_4: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Send,
            contentDescription = "Send",
            modifier = Modifier
                .size(30.dp)
        )
    }
}
