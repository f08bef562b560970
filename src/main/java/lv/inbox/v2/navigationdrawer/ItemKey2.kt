/*
 * Derives a key for each list position by applying the key function to the folder stored there.
 */
package lv.inbox.v2.navigationdrawer

import kotlin.jvm.internal.Lambda
import lv.inbox.v2.folderlist.model.FolderModel

internal class ItemKey2(
    private val key: (item: FolderModel) -> Any,
    private val items: List<FolderModel>
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * An out-of-range index throws from items[index] before key runs.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
