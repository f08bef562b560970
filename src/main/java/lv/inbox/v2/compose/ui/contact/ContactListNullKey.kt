package lv.inbox.v2.compose.ui.contact

// Default content type for list items: none.
private object ContactListNullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item into one shared composition reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
