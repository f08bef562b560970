/*
 * A shared no-op handler that accepts a String and discards it.
 */
package lv.inbox.v2.message.ui

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private object IgnoreStringArgument : (String) -> Unit {
    override fun invoke(p0: String) {
    }
}
