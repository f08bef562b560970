/*
 * A () -> Unit callback that returns Unit and does nothing else.
 */
package lv.inbox.v2.navigationdrawer

private object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
