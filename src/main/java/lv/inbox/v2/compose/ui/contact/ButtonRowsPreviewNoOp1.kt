/*
 * A single shared no-argument action that does nothing when invoked.
 */
package lv.inbox.v2.compose.ui.contact

private object ButtonRowsPreviewNoOp1 : () -> Unit {
    override fun invoke() {
    }
}
