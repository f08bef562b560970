/*
 * Wraps a lifecycle observer as a Compose disposable-effect result so it can be detached later.
 */
package lv.inbox.v2.messagelist.ui.screens

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, stopping further lifecycle events.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
