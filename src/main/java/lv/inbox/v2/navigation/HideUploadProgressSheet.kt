/*
 * Function object that hides the upload progress sheet by setting the shared flag to false;
 * repeated calls leave it false.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:function-naming")
internal class HideUploadProgressSheet(
    private val showUploadProgressSheet: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showUploadProgressSheet.value = false
    }
}
