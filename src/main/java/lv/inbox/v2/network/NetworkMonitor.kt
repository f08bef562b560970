/*
 * Tracks whether the device has any network with internet capability and exposes it as a
 * StateFlow. A callback registered at construction keeps a set of the networks currently
 * available, and the flag follows whether that set is empty. A direct reading of the active
 * network seeds the flag once, right after registration.
 */
package lv.inbox.v2.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import java.util.Collections

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class NetworkMonitor @Inject constructor(
    @ApplicationContext context: Context
) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    /**
     * Tracking each network keeps the flag true when one network is lost while another stays up,
     * for example Wi-Fi dropping while mobile data remains.
     */
    private val availableNetworks = Collections.synchronizedSet(mutableSetOf<Network>())

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            availableNetworks.add(network)
            _isConnected.value = true
        }

        override fun onLost(network: Network) {
            availableNetworks.remove(network)
            _isConnected.value = availableNetworks.isNotEmpty()
        }

        override fun onUnavailable() {
            _isConnected.value = false
        }
    }

    init {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)

        // Pašreizējais tīkla stāvoklis
        val active = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(active)
        // A null active network or null capabilities leave the flag false.
        _isConnected.value = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
