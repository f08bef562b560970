/*
 * Shows the send-attachment bottom sheet for the current attachment code. A chosen value is saved
 * through the view model, then the sheet is hidden and its visibility flag is cleared.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import lv.inbox.v2.settings.SettingsViewModel

internal class SendAttachmentContent(
    private val attachmentCode: Int, private val settingsViewModel: SettingsViewModel,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val attachmentSheetState: androidx.compose.material3.SheetState,
    private val showSendAttachmentBottomSheet: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        SendAttachment(attachmentCode, {
            settingsViewModel.saveSendAttachment(it)

            // The flag is reset in invokeOnCompletion, which runs after hide() finishes or after
            // the launched coroutine is cancelled.
            coroutineScope.launch {
                attachmentSheetState.hide()
            }.invokeOnCompletion {
                showSendAttachmentBottomSheet.value = false
            }
        })
    }
}
