/*
 * Cleanup result for a DisposableEffect that removes the lifecycle observer when the effect leaves
 * composition or restarts.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Тонкий disposable-обёртка для unregister lifecycle-observer'а. */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // The owner and observer must be the same ones that were added.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
