/*
 * Wraps the injected TranslationService so that warm-up and HTML translation both run on the IO
 * dispatcher and report outcomes as a Result instead of throwing. Injection shares one instance,
 * which holds no state beyond the service.
 */
package lv.inbox.v2.message.translation

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class TranslationRepository @Inject constructor(
    private val translationService: TranslationService
) {
    
    companion object {
        private const val TAG = "TranslationRepository"
    }
    
    suspend fun prewarm(): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                val ready = translationService.ensureTranslationReady()
                // getOrThrow rethrows a failed readiness result inside the try, so failed results
                // and thrown errors both become the same Result.failure.
                Result.success(ready.getOrThrow())
            } catch (e: Throwable) {
                // Prewarm failure is non-critical; it is only reported back
                Result.failure(e)
            }
        }
    }
    
    suspend fun translateHtmlContent(
        htmlContent: String,
        targetLang: String,
        onProgressUpdate: ((String) -> Unit)? = null
    ): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val response = translationService.translateHtmlContent(htmlContent, targetLang, onProgressUpdate)
                
                Result.success(response.translatedText)
                
            } catch (e: Exception) {
                // Only Exceptions are caught here; they are logged before being returned as
                // failures.
                Log.e(TAG, "Translation failed", e)
                Result.failure(e)
            }
        }
    }
}
