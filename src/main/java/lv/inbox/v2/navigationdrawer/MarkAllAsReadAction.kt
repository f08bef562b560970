/*
 * Passes each String argument, unchanged, to the wrapped onMarkAllAsRead callback.
 */
package lv.inbox.v2.navigationdrawer

private class MarkAllAsReadAction(
    private val onMarkAllAsRead: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        onMarkAllAsRead(it)
    }
}
