/*
 * Supplies a key function that ignores its item and always returns null.
 */
package lv.inbox.v2.navigationdrawer

object DefaultItemKey : (Any?) -> kotlin.Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
