/*
 * Renders the drawer's new-folder entry by delegating to AddNew with the new-folder string, icon
 * and test tag, passing the click callback through unchanged.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.R.drawable

internal class NewFolderItem(
    private val onNewFolderClick: () -> kotlin.Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        AddNew(onNewFolderClick,  R.string.new_folder,  drawable.add_new_folder_icon, tag = "drawer_new_folder")
    }
}
