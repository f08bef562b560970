/*
 * A no-op callback for places that require an action but need none.
 */
package lv.inbox.v2.navigation

private object EmptyAction : () -> Unit {

    override fun invoke() = Unit
}
