/*
 * Maps a list index to the content type computed from the item there.
 */
package lv.inbox.v2.message.ui

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
