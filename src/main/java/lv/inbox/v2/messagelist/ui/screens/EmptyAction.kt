package lv.inbox.v2.messagelist.ui.screens

/**
 * One shared instance, for places that need a non-null action.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // no-op lambda, intentionally empty
    }
}
