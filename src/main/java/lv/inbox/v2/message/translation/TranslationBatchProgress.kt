/*
 * Reads batch outcomes strictly by index, so a slow early batch delays reporting of later batches
 * that are already done.
 */
package lv.inbox.v2.message.translation

import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref

// Waits for the batches in order; successful results are merged and reported, failed ones are collected.
internal suspend fun TranslationServiceImpl.reportBatchProgress(
    remainingBatches: List<List<String>>,
    batchDone: List<CompletableDeferred<Unit>>,
    batchResults: Array<Map<String, String>?>,
    translations: MutableMap<String, String>,
    successCount: Ref.IntRef,
    htmlContent: String,
    onProgressUpdate: (String) -> Unit,
    failCount: Ref.IntRef,
    failedBatches: MutableList<List<String>>,
) {
    for (i in remainingBatches.indices) {
        // Suspends until slot i is completed; if it never is, this loop never returns.
        batchDone[i].await()
        val result = batchResults[i]
        // Null marks a failed batch; a batch yielding 3 pairs adds 3 to successCount, which counts
        // entries, not batches.
        if (result != null) {
            translations.putAll(result)
            successCount.element += result.size
            // Progress is emitted with all translations merged so far.
            emitProgress(htmlContent, translations, onProgressUpdate)
        } else {
            failCount.element++
            failedBatches.add(remainingBatches[i])
        }
    }
}
