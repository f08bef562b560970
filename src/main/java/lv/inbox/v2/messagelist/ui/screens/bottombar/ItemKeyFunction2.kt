/*
 * Same index-to-key adapter: applies key to items[index], so index must lie within the list.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

internal class ItemKeyFunction2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
