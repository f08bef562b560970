/*
 * A shared, stateless callback for places that need a handler but take no action.
 */
package lv.inbox.v2.message.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
