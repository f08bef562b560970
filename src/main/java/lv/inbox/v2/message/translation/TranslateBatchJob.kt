/*
 * Runs one batch of a multi-batch translation while holding a permit from a shared semaphore,
 * stores the resulting map by batch index and flags authentication failures. Each job writes only
 * its own batchResults slot and completes only its own batchDone entry. A caller can therefore
 * await every deferred and then read the array, where an untouched slot means that batch failed.
 */
package lv.inbox.v2.message.translation

import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.jvm.internal.Ref

internal class TranslateBatchJob(
    private val semaphore: Semaphore,
    private val impl: TranslationServiceImpl,
    private val batch: List<String>,
    private val targetLang: String,
    private val i: Int,
    private val batches: List<List<String>>,
    private val batchResults: Array<Map<String, String>?>,
    private val authFailureSeen: Ref.BooleanRef,
    private val batchDone: List<CompletableDeferred<Unit>>,
) {
    suspend operator fun invoke() {
        semaphore.withPermit {
            val started = System.currentTimeMillis()
            val result = impl.translateBatch(batch, targetLang)
            val n = i + 2
            val total = batches.size
            StringBuilder().append("Batch ").append(n).append("/").append(total).append(" took ")
                .append(System.currentTimeMillis() - started).append("ms")
            result
                .onSuccess { batchResults[i] = it }
                .onFailure { e ->
                    Log.w("TranslationService", "Batch $n failed: ${e.message}")
                    // The flag is only ever set to true, so one auth failure in any batch stays
                    // visible after all batches finish.
                    if (impl.isAuthFailure(e)) authFailureSeen.element = true
                }
            // Signal that this batch has finished, whether it succeeded or failed.
            batchDone[i].complete(Unit)
        }
    }
}
