package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.jvm.internal.Lambda
import lv.inbox.v2.folderlist.model.FolderModel

/**
 * Draws one folder row for a list index, using the folder at that index.
 */
internal class FolderItemContent8(
    private val items: List<FolderModel>,
    private val selectedFolderFullName: String,
    private val themeMode: String,
    private val onFolderClick: (FolderModel) -> Unit
) : Lambda<Unit>(4), @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        FolderNavigationDrawerItem(
            themeMode = themeMode,
            name = item.name,
            areSubscribedChildItemsRecent = item.recent,
            areSubscribedChildItemsUnread = item.unread,
            isSelected = item.fullname == selectedFolderFullName,
            fullname = item.fullname,
            onFolderClick = { onFolderClick(item) },
            onSecondaryClick = { },
            folderModel = item
        )
    }

}
