/*
 * Provides a plain click handler, remembered per MutableState, that sets the shared upload-sheet
 * flag to true. It never sets the flag back to false, so hiding the sheet depends on other holders
 * of that state.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun rememberShowUploadProgressSheetAction(showUploadProgressSheet: MutableState<Boolean>): () -> Unit {
    return remember(showUploadProgressSheet) {
        ShowUploadProgressSheetAction(showUploadProgressSheet)
    }
}

class ShowUploadProgressSheetAction(
    private val showUploadProgressSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showUploadProgressSheet.value = true
    }
}
