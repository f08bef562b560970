package lv.inbox.v2.message.ui

/**
 * No-op callback for places that need a () -> Unit but no effect.
 * Shared do-nothing callback for slots that require a handler.
 */
object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
