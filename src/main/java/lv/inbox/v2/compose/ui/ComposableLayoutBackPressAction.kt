/*
 * Handles a back press on the compose screen: it either flags attachments that are too large, or
 * saves the draft and leaves.
 */
package lv.inbox.v2.compose.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.compose.data.ComposeViewModel

internal class ComposableLayoutBackPressAction(
    private val composeViewModel: ComposeViewModel,
    private val context: Context,
    private val onSaveDraft: () -> Unit,
    private val exceedSizeShow: MutableState<Boolean>,
    private val onBackPressDialogShow: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Attachments over the size limit block leaving. Only the size dialog flag is raised, and
        // nothing is saved.
        if (!composeViewModel.isValidAttachmentSize()) {
            exceedSizeShow.value = true
        } else {
            onBackPressDialogShow.value = false
            composeViewModel.onSaveDraftAndExit(context)
            onSaveDraft()
        }
    }
}
