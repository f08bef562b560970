/*
 * Bridges a future into a coroutine: when run, it blocks on get() and resumes the continuation
 * with the result, or cancels or fails it instead.
 */
package lv.inbox.v2.webdav.viewmodel

import com.google.common.util.concurrent.ListenableFuture

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class WebDavViewModelAwaitRunnable<T>(
    private val cancellableContinuation: CancellableContinuation<T>,
    private val thisAwait: ListenableFuture<T>
) : Runnable {
    override fun run() {
        try {
            cancellableContinuation.resume(thisAwait.get())
        } catch (t: Throwable) {
            // Wrapped failures pass on their cause; an exception without one is passed as itself.
            val cause = t.cause ?: t
            if (t is CancellationException) {
                cancellableContinuation.cancel(cause)
            } else {
                cancellableContinuation.resumeWithException(cause)
            }
        }
    }
}
