/*
 * Passes the singleton NetworkMonitor's connectivity flag to the UI unchanged, so every screen
 * sees the same value.
 */
package lv.inbox.v2.network

import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class NetworkViewModel @Inject constructor(
    private val networkMonitor: NetworkMonitor
): ViewModel() {

    val isConnected: StateFlow<Boolean> = networkMonitor.isConnected

}
