/*
 * Undoes a Play Core install-state listener registration when a Compose DisposableEffect leaves
 * composition or its keys change.
 */
package lv.inbox.v2.navigation

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener

class UnregisterUpdateListenerResult(
    private val appUpdateManager: AppUpdateManager,
    private val listener: InstallStateUpdatedListener,
) : DisposableEffectResult {
    override fun dispose() {
        // Needs the same listener instance that was registered.
        appUpdateManager.unregisterListener(listener)
    }
}
