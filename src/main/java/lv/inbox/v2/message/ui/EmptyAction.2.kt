package lv.inbox.v2.message.ui

/**
 * Shared do-nothing callback for slots that require a handler.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
