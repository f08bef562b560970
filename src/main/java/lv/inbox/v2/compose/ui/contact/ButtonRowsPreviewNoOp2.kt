/*
 * A second object-based no-argument action whose body is empty.
 */
package lv.inbox.v2.compose.ui.contact

private object ButtonRowsPreviewNoOp2 : () -> Unit {
    override fun invoke() {
    }
}
