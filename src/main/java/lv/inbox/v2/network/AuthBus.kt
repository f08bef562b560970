/*
 * Carries authentication events app-wide through one shared flow that any number of collectors can
 * observe.
 */
package lv.inbox.v2.network

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

@Singleton
class AuthBus @Inject constructor() {
    /**
     * With no replay, only active collectors see an event; tryEmit drops it when the 10-slot
     * buffer is full of events a slow collector has not taken yet.
     */
    private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 10)
    val events: SharedFlow<AuthEvent> = _events

    fun requireReauth() {
        _events.tryEmit(AuthEvent.RequireReauth)
    }

    fun tokenRefreshing(message: String) {
        _events.tryEmit(AuthEvent.TokenRefreshing(message))
    }

    fun tokenRefreshFailed(reason: String, userMessage: String) {
        _events.tryEmit(AuthEvent.TokenRefreshFailed(reason, userMessage))
    }


}
