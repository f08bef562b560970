/*
 * A function object that calls the wrapped onMailPlusClick callback each time it is invoked.
 */
package lv.inbox.v2.navigationdrawer

private class MailPlusClickAction(
    private val onMailPlusClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onMailPlusClick()
    }
}
