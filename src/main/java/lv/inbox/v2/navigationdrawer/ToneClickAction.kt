/*
 * A function object that calls the wrapped onToneClick callback each time it is invoked.
 */
package lv.inbox.v2.navigationdrawer

private class ToneClickAction(
    private val onToneClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onToneClick()
    }
}
