/*
 * Does the same as MessageTextEditorNewHtml1: emits the new HTML into the message text flow.
 */
package lv.inbox.v2.compose.ui

import lv.inbox.v2.compose.data.ComposeViewModel

suspend fun MessageTextEditorNewHtml2(composeViewModel: ComposeViewModel, newHtml: String) {
    composeViewModel._messageText.emit(newHtml)
}
