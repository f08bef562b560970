/*
 * Content-type lambda that returns null for every item, so all items share one type.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

internal object NullContentTypeFunction : (Any) -> Nothing? {
    override operator fun invoke(item: Any): Nothing? {
        return null
    }
}
