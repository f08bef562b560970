/*
 * Closes the cache dialog by setting showCacheDialog to false, and does nothing else.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

class OtherSection19DismissCacheDialog(
    private val showCacheDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCacheDialog.value = false
    }
}
