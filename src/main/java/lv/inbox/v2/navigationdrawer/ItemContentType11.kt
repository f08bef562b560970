/*
 * Turns a per-label content-type function into an index-based one over a fixed label list.
 */
package lv.inbox.v2.navigationdrawer

import kotlin.jvm.internal.Lambda
import lv.inbox.v2.labels.data.UserLabel

internal class ItemContentType11(
    private val contentType: (item: UserLabel?) -> Any?,
    private val items: List<UserLabel>
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
