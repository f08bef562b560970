/*
 * A shared no-op handler that accepts a Boolean and discards it.
 */
package lv.inbox.v2.message.ui

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private object IgnoreBooleanChange : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}
