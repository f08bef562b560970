/*
 * Row content for a lazy list of folders. The list calls invoke with an index, and each call
 * passes that folder's name, counts, full name and selection state to FolderNavigationDrawerItem.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.jvm.internal.Lambda
import lv.inbox.v2.folderlist.model.FolderModel

/**
 * Draws one folder row for a list index, using the folder at that index.
 */
internal class DefaultFolderItemContent(
    private val items: List<FolderModel>,
    private val selectedFolderFullName: String,
    private val themeMode: String,
    private val onFolderClick: (FolderModel) -> Unit
) : Lambda<Unit>(4), @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so the list's item count has to
        // equal items.size.
        val item = items[index]
        // A row is selected only when its full name equals selectedFolderFullName exactly. A row
        // click hands this folder to onFolderClick, and a badge click does nothing.
        FolderNavigationDrawerItem(
            themeMode = themeMode,
            folderName = item.name,
            folderRecent = item.recent,
            folderUnread = item.unread,
            isSelected = item.fullname == selectedFolderFullName,
            folderFullName = item.fullname,
            onFolderItemClick = { onFolderClick(item) },
            onFolderBadgeClick = { },
            folder = item
        )
    }

}
