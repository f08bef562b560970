/*
 * Waits for a WorkManager job to reach a finished state by re-reading its WorkInfo in a loop,
 * using a private await that bridges Guava's ListenableFuture to coroutines. It returns null when
 * no work has that id.
 */
package lv.inbox.v2.messagelist.data

import androidx.work.DirectExecutor
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.common.util.concurrent.ListenableFuture
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun waitForWorkCompletion(workManager: WorkManager, id: UUID): WorkInfo? {
    // Polls again on every state except SUCCEEDED, FAILED or CANCELLED.
    while (true) {
        // Each pass suspends on a fresh query, and there is no delay between passes.
        val workInfo = workManager.getWorkInfoById(id).await() ?: return null
        if (workInfo.state == WorkInfo.State.SUCCEEDED || workInfo.state == WorkInfo.State.FAILED ||
            workInfo.state == WorkInfo.State.CANCELLED
        ) {
            return workInfo
        }
    }
}

// Suspends until the future completes; cancelling the coroutine cancels the future.
private suspend fun <R> ListenableFuture<R>.await(): R {
    // A future that has already finished is read directly, and an ExecutionException is unwrapped
    // to its cause.
    if (isDone) {
        try {
            return get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }
    return suspendCancellableCoroutine { continuation ->
        addListener({
            try {
                continuation.resumeWith(Result.success(get()))
            } catch (e: Throwable) {
                val cause = e.cause ?: e
                // A cancelled future cancels the coroutine rather than failing it.
                if (e is CancellationException) {
                    continuation.cancel(cause)
                } else {
                    continuation.resumeWith(Result.failure(cause))
                }
            }
        }, DirectExecutor.INSTANCE)
        // Cancels the future without interrupting a task that is already running.
        continuation.invokeOnCancellation { cancel(false) }
    }
}
