/*
 * Same index-to-content-type adapter: applies contentType to items[index] and throws if index is
 * out of range.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

internal class ItemContentTypeFunction2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
