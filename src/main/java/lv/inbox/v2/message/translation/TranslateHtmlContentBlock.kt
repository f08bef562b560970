package lv.inbox.v2.message.translation

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

/**
 * Translate a piece of HTML content to the target language.
 *
 * The returned string has every translated text node inserted into the HTML.
 * Any exception is logged and re-thrown to the caller.
 *
 * `service` exposes the translation calls and helpers
 * (translateBatch, extractTextNodes, ensureSignedIn, etc.).
 */
internal class TranslateHtmlContentBlock(
    private val targetLang: String,
    private val service: TranslationServiceImpl,
    private val htmlContent: String,
    private val onProgressUpdate: (String) -> Unit,
) {

    /**
     * Run the translation.
     *
     * `scope` is the CoroutineScope the translation was started in.
     */
    suspend fun run(scope: CoroutineScope): TranslationResponse {
        // Every Exception, including coroutine cancellation, is logged here and re-thrown
        // unchanged.
        try {
            val texts = service.extractTextNodes(htmlContent)

            // With no text nodes the HTML is returned as is, before any sign-in or network call.
            if (texts.isEmpty()) {
                return TranslationResponse(htmlContent)
            }

            // Detect source language
            val plainText = HtmlTextExtractor.extractText(htmlContent)
            val sourceLanguage = LanguageDetector.detectLanguage(plainText) ?: "en"

            // Filter to translatable texts
            val translatableTexts = texts.filter { it.isNotBlank() && it.length >= 2 }

            // Batch sizing: a small first batch, then regular-sized batches
            val initialBatchSize = 2
            val regularBatchSize = 3
            // Eight translatable texts give batches of 2, 3 and 3. With two or fewer there is a
            // single batch, and it is empty when every text was filtered out.
            val batches: List<List<String>> = if (translatableTexts.size > initialBatchSize) {
                listOf(translatableTexts.take(initialBatchSize)) +
                    translatableTexts.drop(initialBatchSize).chunked(regularBatchSize)
            } else {
                listOf(translatableTexts)
            }

            // Ensure user is signed in before making translation calls
            service.ensureSignedIn()

            // Pre-fetch App Check token before any batch is sent.
            service.ensureAppCheckToken()

            // mutableMapOf keeps insertion order, and that order is the order in which
            // replacements are applied at the end.
            val allTranslations = mutableMapOf<String, String>()

            // Track failed batches for retry at the end
            val failedBatches = mutableListOf<List<String>>()

            // Track progress and failures
            var successCount = 0
            var failCount = 0

            // Track whether an auth failure occurred during parallel batches,
            // so the Step 3 retry phase can be skipped.
            var authFailureDetected = false

            // Step 1: Send the first batch as a warm-up
            if (batches.isNotEmpty()) {
                val firstBatch = batches.first()
                val firstResult = service
                    .translateBatch(firstBatch, targetLang)

                if (firstResult.isSuccess) {
                    val translations = firstResult.getOrThrow()
                    allTranslations.putAll(translations)
                    successCount += translations.size
                    service.emitProgress(htmlContent, allTranslations, onProgressUpdate)
                } else {
                    val error = firstResult.exceptionOrNull()
                    Log.w("TranslationService", "Batch 1 failed: ${error?.message}")

                    // An auth failure on the first batch aborts the whole translation. Other
                    // failures are queued for the retry step.
                    if (service.isAuthFailure(error)) {
                        throw error!!
                    }

                    failCount++
                    failedBatches.add(firstBatch)
                }
            }

            // Step 2: Send all remaining batches in parallel with max concurrency of 3.
            val remainingBatches = batches.drop(1)
            if (remainingBatches.isNotEmpty()) {
                val maxConcurrency = 3
                // All remaining batches are launched at once, but the semaphore allows at most
                // three translateBatch calls in flight.
                val semaphore = Semaphore(maxConcurrency)
                // Guards the shared map, counters and failed list across parallel batches.
                val mutex = Mutex()

                val batchTranslations = arrayOfNulls<Map<String, String>>(remainingBatches.size)
                val batchResults = remainingBatches.map { CompletableDeferred<Map<String, String>>() }

                // coroutineScope returns only after every launched child finishes. If
                // translateBatch throws instead of returning a failure, the siblings are cancelled
                // and the exception reaches the outer catch.
                coroutineScope {
                    for ((index, batch) in remainingBatches.withIndex()) {
                        launch {
                            semaphore.acquire()
                            try {
                                val result = service.translateBatch(
                                    batch, targetLang
                                )

                                if (result.isSuccess) {
                                    val translated = result.getOrThrow()
                                    batchTranslations[index] = translated
                                    batchResults[index].complete(translated)
                                    mutex.withLock {
                                        allTranslations.putAll(translated)
                                        successCount += translated.size
                                        service.emitProgress(htmlContent, allTranslations, onProgressUpdate)
                                    }
                                } else {
                                    val error = result.exceptionOrNull()
                                    // Batch numbering counts the warm-up batch as 1, so index 0
                                    // here is batch 2.
                                    Log.w("TranslationService", "Batch ${index + 2} failed: ${error?.message}")

                                    if (service.isAuthFailure(error)) {
                                        // Texts of an auth-failed parallel batch are not added to
                                        // failedBatches or to allTranslations, so they stay
                                        // untranslated in the output.
                                        authFailureDetected = true
                                        // Auth failures are not queued for retry
                                        batchResults[index].complete(emptyMap())
                                    } else {
                                        mutex.withLock {
                                            failCount++
                                            failedBatches.add(batch)
                                        }
                                        batchResults[index].complete(emptyMap())
                                    }
                                }
                            } finally {
                                semaphore.release()
                            }
                        }
                    }

                    // Wait for all batches to complete (successfully or not)
                    batchResults.forEach { deferred ->
                        try {
                            deferred.await()
                        } catch (_: Exception) {
                            // Already tracked — failed batch was added to failedBatches
                        }
                    }
                }
            }

            // Step 3: Retry failed batches with smaller size (2 items max).
            // If an auth failure was detected, skip retries and pass through originals.
            if (authFailureDetected) {
                Log.w(
                    "TranslationService",
                    "Skipping Step 3 retry for ${failedBatches.size} batches " +
                        "— auth failure detected",
                )
                // Mapping each text to itself makes the final replacement leave it unchanged.
                for (failedBatch in failedBatches) {
                    for (text in failedBatch) {
                        allTranslations[text] = text
                    }
                }
            } else {
                for (failedBatch in failedBatches) {
                    // A failed batch of 3 is retried as batches of 2 and 1.
                    val smallerBatches = failedBatch.chunked(2)

                    for (smallBatch in smallerBatches) {
                        // A throwing retry is turned into a failure, so one bad retry does not
                        // abort the remaining ones.
                        val retryResult = try {
                            service.translateBatch(
                                smallBatch,
                                targetLang,
                            )
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            Result.failure(e)
                        }

                        if (retryResult.isSuccess) {
                            val translations = retryResult.getOrThrow()
                            allTranslations.putAll(translations)
                            successCount += translations.size
                            // This is decremented once per successful small batch and clamped at
                            // zero. One failed batch split into two successful retries goes from 1
                            // to 0, not to -1.
                            failCount = max(0, failCount - 1)
                            service.emitProgress(htmlContent, allTranslations, onProgressUpdate)
                        } else {
                            // Pass through original text for this small batch
                            Log.e(
                                "TranslationService",
                                "Retry failed for ${smallBatch.size} texts; passing through originals",
                            )
                            smallBatch.forEach { text ->
                                allTranslations[text] = text
                            }
                        }
                    }
                }
            }

            // Each text node is replaced as a whole, as in the progress updates; markup and
            // translations already inserted are left as they are.
            val translatedContent = service.applyTranslations(htmlContent, allTranslations)

            return TranslationResponse(translatedContent)
        } catch (e: Exception) {
            Log.e("TranslationService", "Translation failed", e)
            throw e
        }
    }
}
