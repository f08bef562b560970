/*
 * Turns one MarkAsFlags entry into a no-argument click callback that passes its nameId.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

class MarkAsFlagClickAction(
    private val onMarkAsClick: (Int) -> Unit,
    private val flags: MarkAsFlags
) : () -> Unit {
    override fun invoke() {
        onMarkAsClick(flags.nameId)
    }
}
