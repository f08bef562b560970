/*
 * Forwards each Int it receives, unchanged, to the wrapped onDeleteLabel callback.
 */
package lv.inbox.v2.navigationdrawer

private class DeleteLabelAction(
    private val onDeleteLabel: (Int) -> Unit
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        onDeleteLabel(it)
    }
}
