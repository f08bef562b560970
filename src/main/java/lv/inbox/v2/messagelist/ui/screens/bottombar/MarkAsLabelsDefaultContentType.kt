package lv.inbox.v2.messagelist.ui.screens.bottombar

// Default content type for lazy list items: none
object MarkAsLabelsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one content type for slot reuse.
     */
    override fun invoke(item: Any?): Nothing? = null
}
