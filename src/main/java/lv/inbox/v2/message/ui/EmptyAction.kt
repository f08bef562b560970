package lv.inbox.v2.message.ui

/**
 * No-op callback for places that need a () -> Unit but no effect.
 */
object EmptyAction : () -> Unit {
    override fun invoke() { }
}
