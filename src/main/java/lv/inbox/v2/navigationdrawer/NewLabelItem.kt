/*
 * Holds a new-label callback and renders it in a lazy list as the shared AddNew row with the
 * new-label text, icon and tag.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class NewLabelItem(
    private val onNewLabelClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        AddNew(
            onClick = onNewLabelClick,
            textResource = lv.inbox.mailapp.R.string.new_label,
            painterResource = lv.inbox.mailapp.theme.R.drawable.add_new_folder_icon,
            tag = "drawer_new_label",
        )
    }
}
