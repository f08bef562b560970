/*
 * Unregisters the back-press callback when the Compose effect that added it leaves composition.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.DisposableEffectResult

class CallbackRemovalResult(private val callback: BackPressCallback) : DisposableEffectResult {

    override fun dispose() {
        callback.remove()
    }
}
