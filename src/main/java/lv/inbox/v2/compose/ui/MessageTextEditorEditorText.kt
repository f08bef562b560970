/*
 * Suspends while emitting the given text into the view model's message text flow.
 */
package lv.inbox.v2.compose.ui

import lv.inbox.v2.compose.data.ComposeViewModel

suspend fun MessageTextEditorEditorText(composeViewModel: ComposeViewModel, text: String) {
    composeViewModel._messageText.emit(text)
}
