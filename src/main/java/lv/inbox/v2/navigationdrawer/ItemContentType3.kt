/*
 * Maps a list index to a content type by passing the folder at that index to the given function.
 */
package lv.inbox.v2.navigationdrawer

import kotlin.jvm.internal.Lambda
import lv.inbox.v2.folderlist.model.FolderModel

internal class ItemContentType3(
    private val contentType: (item: FolderModel?) -> Any?,
    private val items: List<FolderModel>
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Indexes are not range-checked here, so items[index] throws for out-of-range values.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
