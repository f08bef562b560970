package lv.inbox.v2.messagelist.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Passes every lifecycle event of the current LifecycleOwner to onEvent while this is composed.
 * The observer is registered again when the owner or key changes, and removed on dispose.
 */
@Composable
fun OnLifecycleEvent(key: Any?, onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    val eventHandler by rememberUpdatedState(onEvent)
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, key) {
        val observer = LifecycleEventObserver { owner, event -> eventHandler(owner, event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/** The login screen's lifecycle hook, keyed by a screen name. */
@Composable
fun OnLifecycleLoginEvent(key: String, onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) =
    OnLifecycleEvent(key, onEvent)
