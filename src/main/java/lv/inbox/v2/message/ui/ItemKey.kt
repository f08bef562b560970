/*
 * Maps a list index to the key computed from the item there.
 */
package lv.inbox.v2.message.ui

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
