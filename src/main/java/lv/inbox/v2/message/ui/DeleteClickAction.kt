/*
 * Wraps a delete callback as a function object that forwards each call.
 */
package lv.inbox.v2.message.ui

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
private class DeleteClickAction(
    private val onDeleteClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDeleteClick()
    }
}
