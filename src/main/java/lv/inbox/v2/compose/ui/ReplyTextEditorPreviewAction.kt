/*
 * Invoking this object does nothing and returns Unit, so it fits any no-argument callback.
 */
package lv.inbox.v2.compose.ui

object ReplyTextEditorPreviewAction : () -> Unit {
    override fun invoke(): Unit = Unit
}
