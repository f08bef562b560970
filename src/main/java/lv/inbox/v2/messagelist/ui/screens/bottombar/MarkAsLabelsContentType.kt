package lv.inbox.v2.messagelist.ui.screens.bottombar

// Maps a lazy list index to the content type of the item at that position
class MarkAsLabelsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // items must match the list's item count, or indexing throws.
        return contentType(items[index])
    }
}
