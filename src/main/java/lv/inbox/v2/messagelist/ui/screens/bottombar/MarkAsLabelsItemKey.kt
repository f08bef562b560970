package lv.inbox.v2.messagelist.ui.screens.bottombar

// Maps a lazy list index to the key of the item at that position
class MarkAsLabelsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(
        index: Int
    ): Any {
        // index must be within items, or indexing throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
