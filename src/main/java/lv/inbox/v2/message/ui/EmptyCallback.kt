/*
 * A shared no-argument callback whose invoke does nothing when called.
 */
package lv.inbox.v2.message.ui

private object EmptyCallback : () -> Unit {
    override fun invoke() {
    }
}
