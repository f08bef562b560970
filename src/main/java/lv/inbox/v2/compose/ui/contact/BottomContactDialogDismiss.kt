/*
 * Wraps the dismiss callback as a function object that only forwards to it.
 */
package lv.inbox.v2.compose.ui.contact

private class BottomContactDialogDismiss(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = onDismiss()
}
