package lv.inbox.v2.message.ui

/**
 * Key or content-type function that returns null for every item.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? {
        return null
    }
}
