/*
 * Suspends while emitting the edited signature text into the view model's editable signature flow.
 */
package lv.inbox.v2.compose.ui

import lv.inbox.v2.compose.data.ComposeViewModel

suspend fun SignatureEditorEmit(composeViewModel: ComposeViewModel, text: String) {
    composeViewModel._signatureEditable.emit(text)
}
