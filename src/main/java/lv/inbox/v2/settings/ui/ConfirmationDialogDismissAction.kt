package lv.inbox.v2.settings.ui

/** Dismisses the open confirmation dialog. */
internal class ConfirmationDialogDismissAction(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    /**
     * Forwards straight to onDismiss and keeps no state of its own.
     */
    override fun invoke() {
        onDismiss.invoke()
    }
}
