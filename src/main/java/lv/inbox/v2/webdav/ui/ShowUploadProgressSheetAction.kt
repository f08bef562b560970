/*
 * Only ever sets the shared upload-progress flag to true, so repeated clicks change nothing.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.MutableState

internal class ShowUploadProgressSheetAction(private val showUploadProgressSheet: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        this.showUploadProgressSheet.value = true
    }
}
