package lv.inbox.v2.settings.ui

/** Confirms the folder confirmation dialog action. */
internal class ConfirmationDialogConfirmAction(
    private val onConfirmClick: () -> Unit,
) : () -> Unit {
    /**
     * Forwards straight to onConfirmClick and keeps no state of its own.
     */
    override fun invoke() {
        onConfirmClick.invoke()
    }
}
