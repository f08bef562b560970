/*
 * A no-argument function object that writes false into the shared showSettingsLayout state when
 * invoked.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.runtime.MutableState

private class HideSettingsLayoutAction(
    private val showSettingsLayout: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsLayout.value = false
    }
}
