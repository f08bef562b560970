package lv.inbox.v2.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import lv.inbox.mailapp.R

/**
 * The log-out dialog's fixed pieces, held as Compose lambda singletons so every dialog reuses
 * the same instances.
 */
internal object ComposableSingletons {
    object LogOutDialog {
        /** The cancel button's label. */
        @JvmField
        val cancelLabel: @Composable (RowScope.() -> Unit) = {
            Text(text = stringResource(id = R.string.cancel))
        }

        /** The dialog's title. */
        @JvmField
        val title: @Composable () -> Unit = {
            Text(text = stringResource(id = R.string.logout))
        }

        /** The dialog's question. */
        @JvmField
        val question: @Composable () -> Unit = {
            Text(text = stringResource(id = R.string.sure_to_logout_current_account))
        }
    }
}
