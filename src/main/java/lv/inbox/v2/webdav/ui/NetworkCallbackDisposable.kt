/*
 * Cleanup result for a DisposableEffect that unregisters the connectivity callback when the effect
 * is disposed.
 */
package lv.inbox.v2.webdav.ui

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

/** Тонкий disposable-обёртка для unregister connectivity-коллбэка. */
internal class NetworkCallbackDisposable(
    private val connectivityManager: ConnectivityManager,
    private val networkCallback: NetworkAvailabilityCallback
) : DisposableEffectResult {
    override fun dispose() {
        // This must be the same callback instance that was registered.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
