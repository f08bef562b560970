/*
 * Maps a list index to the key of the item stored at that index.
 */
package lv.inbox.v2.navigationdrawer

class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
