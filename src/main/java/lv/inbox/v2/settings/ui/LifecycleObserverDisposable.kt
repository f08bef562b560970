/*
 * Removes a held lifecycle observer from its owner's lifecycle when the enclosing Compose effect
 * is disposed.
 */
package lv.inbox.v2.settings.ui

private class LifecycleObserverDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver
) : androidx.compose.runtime.DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
