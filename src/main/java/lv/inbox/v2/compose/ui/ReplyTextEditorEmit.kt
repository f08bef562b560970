/*
 * Suspends while emitting the edited reply text into the view model's reply HTML flow.
 */
package lv.inbox.v2.compose.ui

import lv.inbox.v2.compose.data.ComposeViewModel

suspend fun ReplyTextEditorEmit(composeViewModel: ComposeViewModel, text: String) {
    composeViewModel._replyHtmlText.emit(text)
}
