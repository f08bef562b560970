/*
 * Network callback that sends connectivity changes to the main thread, keeps a Compose boolean in
 * step, and asks the view model to reload only when the network returns.
 */
package lv.inbox.v2.webdav.ui

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import androidx.compose.runtime.MutableState
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

/**
 * `ConnectivityManager.NetworkCallback`, который на main-потоке обновляет флаг
 * доступности сети и перезагружает список при восстановлении связи.
 */
internal class NetworkAvailabilityCallback(
    private val mainHandler: Handler,
    private val viewModel: WebDavViewModel,
    private val isNetworkAvailable: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // Callbacks come from a ConnectivityManager thread, so posting here keeps the state writes
        // on the main thread.
        mainHandler.post {
            // The reload runs only on a change from false to true; a second onAvailable while the
            // flag is already true does not reload.
            val wasUnavailable = !isNetworkAvailable.value
            isNetworkAvailable.value = true
            if (wasUnavailable) viewModel.refresh()
        }
    }

    override fun onLost(network: Network) {
        mainHandler.post { isNetworkAvailable.value = false }
    }
}
