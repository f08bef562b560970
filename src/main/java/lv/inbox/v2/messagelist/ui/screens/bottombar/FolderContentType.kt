package lv.inbox.v2.messagelist.ui.screens.bottombar

// Default content type for list items: none.
internal object FolderContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?) = null
}
