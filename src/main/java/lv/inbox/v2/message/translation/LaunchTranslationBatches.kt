/*
 * Runs translation batches side by side in this coroutine scope. Each remaining batch gets its own
 * child coroutine running a TranslateBatchJob, and one more child runs reportBatchProgress. Both
 * sides read the same batchDone and batchResults slots by index, and shared counters and flags go
 * through Ref holders, so the caller's values change.
 */
package lv.inbox.v2.message.translation

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlin.jvm.internal.Ref

// Starts one coroutine per batch, then a collector that reports results as the batches finish.
internal fun CoroutineScope.launchTranslationBatches(
    remainingBatches: List<List<String>>,
    semaphore: Semaphore,
    impl: TranslationServiceImpl,
    targetLang: String,
    batches: List<List<String>>,
    batchResults: Array<Map<String, String>?>,
    authFailureSeen: Ref.BooleanRef,
    batchDone: List<CompletableDeferred<Unit>>,
    translations: MutableMap<String, String>,
    successCount: Ref.IntRef,
    htmlContent: String,
    onProgressUpdate: (String) -> Unit,
    failCount: Ref.IntRef,
    failedBatches: MutableList<List<String>>,
): Job {
    // Index i is the position in remainingBatches and picks the batchDone and batchResults slot,
    // so both must have at least remainingBatches.size entries.
    for ((i, batch) in remainingBatches.withIndex()) {
        launch {
            TranslateBatchJob(
                semaphore, impl, batch, targetLang, i, batches, batchResults, authFailureSeen, batchDone
            )()
        }
    }
    // The returned Job is only the collector; the batch coroutines are its siblings in this scope,
    // not its children.
    return launch {
        impl.reportBatchProgress(
            remainingBatches, batchDone, batchResults, translations,
            successCount, htmlContent, onProgressUpdate, failCount, failedBatches
        )
    }
}
