/*
 * Emits the new HTML into the same message text flow that MessageTextEditorEditorText feeds.
 */
package lv.inbox.v2.compose.ui

import lv.inbox.v2.compose.data.ComposeViewModel

suspend fun MessageTextEditorNewHtml1(composeViewModel: ComposeViewModel, newHtml: String) {
    composeViewModel._messageText.emit(newHtml)
}
