/*
 * Shows the actions for selected messages as a Material NavigationBar. The item list is built
 * first from isSyncingOutbox. Each entry then becomes a NavigationBarItem whose tap passes the
 * entry's option string to onClick, which leaves the action itself to the caller.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.navigation.MessageOptions

/**
 * The bar shown while messages are selected: Move to, Mark as and Delete. Each tap hands the
 * option's string ([MessageOptions.options]) to [onClick]. Outbox messages can only be deleted.
 */
@Composable
fun MessageOptionsBottomNavigationBar(
    themeMode: String,
    isSyncingOutbox: Boolean,
    onClick: (String) -> Unit,
) {
    // Insertion order is display order: Move to, Mark as, then Delete. With isSyncingOutbox true,
    // the bar holds only Delete.
    val items = buildList {
        if (!isSyncingOutbox) {
            add(OptionNavItem(MessageOptions.MoveTo.options, stringResource(R.string.move_to), R.drawable.move_icon))
            add(OptionNavItem(MessageOptions.MarkAs.options, stringResource(R.string.mark_as), R.drawable.ic_mark_as))
        }
        add(OptionNavItem(MessageOptions.Delete.options, stringResource(R.string.delete), R.drawable.ic_delete))
    }

    // The system navigation-bar height, applied below each item so icons sit above it.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    JetPackComposeTheme(themeMode) {
        // The bar is fixed at 90dp. Each item takes the system navigation-bar inset as bottom
        // padding, in addition to its 10dp top padding.
        NavigationBar(
            modifier = Modifier.height(90.dp),
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
        ) {
            // No item is ever shown as selected, and Color.Unspecified keeps each icon's own
            // colours. The test tag is the option lowercased with spaces turned into underscores,
            // so an option "Move to" would give message_option_move_to.
            items.forEach { item ->
                NavigationBarItem(
                    selected = false,
                    onClick = { onClick(item.option) },
                    icon = {
                        Icon(
                            painter = painterResource(item.icon),
                            contentDescription = item.title,
                            tint = Color.Unspecified,
                        )
                    },
                    label = { Text(text = item.title) },
                    modifier = Modifier
                        .padding(top = 10.dp, bottom = bottomInset)
                        .testTag("message_option_" + item.option.lowercase().replace(" ", "_")),
                )
            }
        }
    }
}
