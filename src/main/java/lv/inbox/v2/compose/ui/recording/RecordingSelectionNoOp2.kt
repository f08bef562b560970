/*
 * No-op function object; invoking it returns at once with no effects.
 */
package lv.inbox.v2.compose.ui.recording

object RecordingSelectionNoOp2 : () -> Unit {
    override fun invoke() {
        return
    }
}
