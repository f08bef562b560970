package lv.inbox.v2.message.translation

import android.util.Log
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

@Singleton
class TranslationServiceImpl @Inject constructor() : TranslationService {
    
    companion object {
        private const val FUNCTION_REGION = "europe-north1"
        private const val FUNCTION_NAME = "translateText"
        private const val TAG = "TranslationService"

        // Number of text chunks sent per translateText call.
        private const val BATCH_SIZE = 3
        private const val FIRST_BATCH_SIZE = 2
        private const val MAX_CONCURRENT_BATCHES = 3

        /**
         * Matches "&" unless it already starts a named, decimal or hex entity, so "a & b &amp; c"
         * becomes "a &amp; b &amp; c" without double-escaping.
         */
        private val UNESCAPED_AMPERSAND =
            Regex("&(?![A-Za-z][A-Za-z0-9]*;|#[0-9]+;|#[xX][0-9A-Fa-f]+;)")

    }
    
    private val functions by lazy { FirebaseFunctions.getInstance(FUNCTION_REGION) }
    
    override suspend fun translateHtmlContent(
        htmlContent: String,
        targetLang: String,
        onProgressUpdate: ((String) -> Unit)?
    ): TranslationResponse = withContext(Dispatchers.IO) {
        // Ensure auth before kicking off any translation work.
        ensureSignedIn()
        // Auth or App Check failures here are thrown to the caller, unlike per-batch failures.
        ensureAppCheckToken()

        // Extract text nodes for translation
        val textNodes = extractTextNodes(htmlContent)
        
        if (textNodes.isEmpty()) {
            // With nothing to translate, the HTML comes back unchanged.
            return@withContext TranslationResponse(translatedText = htmlContent)
        }
        
        val firstBatch = textNodes.take(FIRST_BATCH_SIZE).filter { it.isNotBlank() }
        val remainingBatches = textNodes
            .drop(FIRST_BATCH_SIZE)
            .filter { it.isNotBlank() }
            .chunked(BATCH_SIZE)

        // Translate a small first batch before the rest.
        val firstBatchTranslations = if (firstBatch.isNotEmpty()) {
            // A failed first batch is not fatal. It only means no early progress update.
            translateBatch(firstBatch, targetLang).getOrNull() ?: emptyMap()
        } else {
            emptyMap()
        }

        // Provide an immediate first visual update for the recipient.
        if (firstBatchTranslations.isNotEmpty() && onProgressUpdate != null) {
            emitProgress(
                baseHtml = htmlContent,
                translations = firstBatchTranslations,
                onProgressUpdate = onProgressUpdate
            )
        }

        // Continue with the remaining chunks, a limited number of batches at a time.
        val restTranslations = coroutineScope {
            val allTexts = remainingBatches.flatten()
            val batches = allTexts.chunked(BATCH_SIZE)
            val semaphore = Semaphore(MAX_CONCURRENT_BATCHES)
            val translationsMap = firstBatchTranslations.toMutableMap()

            // Every batch is started at once and the semaphore allows three calls in flight.
            // Results are awaited in list order, so progress follows batch order and one slow
            // early batch holds back later updates.
            batches.map { batch ->
                async {
                    semaphore.withPermit {
                        // A failed batch becomes null and is skipped. Its texts stay untranslated
                        // and the response still reports success.
                        translateBatch(batch, targetLang).getOrNull()
                    }
                }
            }.forEach { deferred ->
                val batchTranslations = deferred.await()
                // Only this sequential forEach writes to the map, never the async blocks, so it
                // needs no locking.
                batchTranslations?.let { translationsMap.putAll(it) }

                // The cumulative map is applied to the original HTML each time, so each update
                // includes all earlier batches.
                if (onProgressUpdate != null && !translationsMap.isNullOrEmpty()) {
                    emitProgress(
                        baseHtml = htmlContent,
                        translations = translationsMap,
                        onProgressUpdate = onProgressUpdate
                    )
                }
            }

            translationsMap
        }

        val fullTranslationsMap = mutableMapOf<String, String>()
        // The first and remaining texts are disjoint slices of a distinct list, so these two
        // putAll calls never overwrite each other.
        fullTranslationsMap.putAll(firstBatchTranslations)
        fullTranslationsMap.putAll(restTranslations)

        // Apply final translations to the HTML
        val translatedHtml = htmlContent
            .let { html ->
                applyTranslations(html, fullTranslationsMap)
            }

        TranslationResponse(translatedText = translatedHtml)
    }

    /**
     * Errors are wrapped in a Result rather than thrown.
     */
    override suspend fun ensureTranslationReady(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            ensureSignedIn()
            ensureAppCheckToken()
            Result.success(true)
        } catch (error: Exception) {
            Log.w(TAG, "Translation prewarm failed: ${error.message}")
            Result.failure(error)
        }
    }

    private fun mapLangCodeToName(code: String): String {
        // Unknown codes are sent through as-is.
        return when (code) {
            "en" -> "English"
            "ru" -> "Russian"
            "es" -> "Spanish"
            "fr" -> "French"
            "de" -> "German"
            "lv" -> "Latvian"
            "et" -> "Estonian"
            "lt" -> "Lithuanian"
            "hi" -> "Hindi"
            "bn" -> "Bengali"
            "pa" -> "Punjabi (india)"
            "ar" -> "Arabic"
            "id" -> "Bahasa (indonesian)"
            else -> code
        }
    }

    /**
     * Translates multiple text items in one cloud function call using numbered format.
     * Input: List of texts to translate
     * Output: Map of original text → translated text
     * Format: "1. text1\n2. text2\n3. text3" for both input and output
     */
    internal suspend fun translateBatch(texts: List<String>, targetLang: String): Result<Map<String, String>> = withContext(Dispatchers.IO) {
        try {
            // Mapi dažādus formātus uz pilnu nosaukumu, kas prasīts (nodrošina tīru batch)
            val targetLangName = mapLangCodeToName(targetLang)

            // Prepare numbered text block for AI - no extra instructions needed
            val numberedText = texts.mapIndexed { index, text ->
                "${index + 1}. ${text.replace(Regex("\\s*[\\r\\n]+\\s*"), " ")}"
            }.joinToString("\n")

            // This re-runs for each batch, so a user signed out mid-run is signed in again
            // anonymously.
            ensureSignedIn()
            // Call cloud function with batch text and expect numbered response
            val result = callTranslate(numberedText, targetLangName, "batch")

            // Parse numbered response
            val translationsMap = mutableMapOf<String, String>()
            val lines = result.trim().split("\n")

            // Map each line back to original texts by number
            for ((index, originalText) in texts.withIndex()) {
                val lineIndex = index + 1  // Convert to 1-based
                val expectedPrefix = "$lineIndex."
                // Batches hold at most three items, so the prefixes "1." to "3." never collide
                // with a two-digit number such as "10.".
                val translated = lines.find { it.trim().startsWith(expectedPrefix) }
                    ?.substringAfter(".")
                    ?.trim()
                if (translated != null) {
                    // Model output is escaped before it goes into the HTML, so a stray "<" or
                    // quote in a translation is inserted as text, not markup.
                    translationsMap[originalText] = escapeHtmlText(translated)
                } else {
                    Log.w(TAG, "Could not find translation for item $lineIndex: ${originalText.take(30)}...")
                    // Use original as fallback
                    translationsMap[originalText] = originalText
                }
            }

            Result.success(translationsMap)
        } catch (error: Exception) {
            Log.e(TAG, "Failed to translate batch of ${texts.size} texts: ${error.message}")
            Result.failure(error)
        }
    }
    
    internal fun applyTranslations(html: String, translations: Map<String, String>): String {
        return Regex("""<[^>]+>|[^<]+""").replace(html) { match ->
            val segment = match.value
            if (segment.startsWith("<")) return@replace segment
            val trimmed = segment.trim()
            val translated = translations[trimmed] ?: return@replace segment
            segment.replaceFirst(trimmed, translated)
        }
    }

    private fun escapeHtmlText(text: String): String {
        return text
            .replace(UNESCAPED_AMPERSAND, "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

    private suspend fun callTranslate(text: String, targetLang: String, mode: String): String {
        val data = hashMapOf(
            "text" to text,
            "targetLang" to targetLang,
            "mode" to mode
        )
        
        return suspendCancellableCoroutine { continuation ->
            functions.getHttpsCallable(FUNCTION_NAME)
                .call(data)
                .addOnSuccessListener { result ->
                    @Suppress("UNCHECKED_CAST")
                    val resultData = result.data as? Map<String, Any> ?: run {
                        // Non-map data resolves to "", which makes every item in the batch fall
                        // back to its original.
                        continuation.resume("")
                        return@addOnSuccessListener
                    }
                    
                    val translatedText = resultData["text"] as? String ?: ""
                    continuation.resume(translatedText)
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }
    }
    
    internal suspend fun ensureSignedIn() {
        val auth = FirebaseAuth.getInstance()
        // Any existing user, anonymous or not, is reused.
        if (auth.currentUser != null) return

        suspendCancellableCoroutine<Unit> { continuation ->
            auth.signInAnonymously()
                .addOnSuccessListener {
                    continuation.resume(Unit)
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }
    }

    internal suspend fun ensureAppCheckToken() {
        suspendCancellableCoroutine<Unit> { continuation ->
            FirebaseAppCheck.getInstance()
                .getAppCheckToken(false)
                .addOnSuccessListener {
                    continuation.resume(Unit)
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }
    }

    internal fun isAuthFailure(error: Throwable?): Boolean {
        val functionsError = error as? FirebaseFunctionsException ?: return false
        return functionsError.code == FirebaseFunctionsException.Code.UNAUTHENTICATED
    }

    internal suspend fun emitProgress(
        baseHtml: String,
        translations: Map<String, String>,
        onProgressUpdate: ((String) -> Unit)?
    ) {
        if (onProgressUpdate == null) return
        val currentHtml = applyTranslations(baseHtml, translations)
        // The callback always runs on the main thread.
        withContext(Dispatchers.Main) {
            onProgressUpdate(currentHtml)
        }
    }
    
    /**
     * Extract readable text from HTML.
     */
    internal fun extractTextNodes(html: String): List<String> {
        val textNodes = mutableListOf<String>()

        // Remove style and script content
        val cleanHtml = html
            .replace("""<style[^>]*>.*?</style>""".toRegex(RegexOption.DOT_MATCHES_ALL), "")
            .replace("""<script[^>]*>.*?</script>""".toRegex(RegexOption.DOT_MATCHES_ALL), "")

        // Simple regex to extract content between tags
        val pattern = Regex("""<[^>]+>""")

        // Split by tags and extract text; a "|" inside the text stays in its node, as
        // applyTranslations looks up whole text segments
        val segments = cleanHtml.split(pattern)

        for (segment in segments) {
            val trimmed = segment.trim()
            // Only include meaningful text (not just whitespace, not just HTML entities, must be substantial)
            if (trimmed.isNotBlank() &&
                !trimmed.startsWith("&") &&
                trimmed.length > 2 && // Ignore very short segments
                !trimmed.matches(Regex("^[0-9\\s.,;:!?()-]+$"))) { // Ignore numbers-only
                textNodes.add(trimmed)
            }
        }

        // Texts must be unique because each one becomes a map key. distinct keeps the first
        // occurrence's order.
        return textNodes.distinct()
    }
}
