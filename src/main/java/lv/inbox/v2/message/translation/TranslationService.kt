/*
 * Contract for translating HTML into a target language, with optional progress callbacks and a
 * readiness check.
 */
package lv.inbox.v2.message.translation

interface TranslationService {
    suspend fun translateHtmlContent(
        htmlContent: String,
        targetLang: String,
        onProgressUpdate: ((String) -> Unit)? = null
    ): TranslationResponse

    suspend fun ensureTranslationReady(): Result<Boolean>
}
