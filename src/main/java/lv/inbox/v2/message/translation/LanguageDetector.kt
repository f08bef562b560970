/*
 * Guesses a text's language by stripping HTML tags, lowercasing, and counting whole-word hits of
 * common function words for each of eight languages. The language with the most hits wins, but
 * only once it reaches three; otherwise the result is null.
 */
package lv.inbox.v2.message.translation

object LanguageDetector {
    private const val TAG = "LanguageDetector"
    
    // Simple language pattern detection
    fun detectLanguage(text: String?): String? {
        // Null, empty or whitespace-only input returns null before any matching.
        if (text.isNullOrBlank()) return null
        
        // Simple word-based detection for common languages
        // Remove HTML tags first using regex
        val cleanText = text
            .replace(Regex("<[^>]*>"), " ")
            .lowercase()
        
        val languagePatterns = mapOf(
            "ru" to listOf("что", "это", "для", "все", "как", "или", "было", "если", "при", "его", "только"),
            "en" to listOf("the", "and", "for", "that", "with", "from", "this", "have", "was", "are", "you"),
            "lv" to listOf("kas", "par", "vai", "bet", "arī", "tikai", "šis", "lai", "jau", "kā", "gan"),
            "lt" to listOf("kad", "bet", "jei", "tai", "jau", "tik", "yra", "kaip", "nuo", "nei", "mes"),
            "et" to listOf("see", "mis", "kui", "või", "aga", "siis", "veel", "nii", "kus", "oli", "meil"),
            "de" to listOf("der", "die", "das", "und", "ist", "mit", "für", "auf", "von", "den", "dem"),
            "fr" to listOf("que", "pour", "est", "dans", "avec", "pas", "vous", "sur", "par", "qui", "une"),
            "es" to listOf("que", "para", "con", "por", "una", "como", "pero", "más", "este", "los", "del")
        )
        
        val languageCounts = mutableMapOf<String, Int>()
        
        for ((lang, patterns) in languagePatterns) {
            var count = 0
            for (pattern in patterns) {
                // Word boundaries keep "the" from matching inside "there"; every occurrence
                // counts, so one word repeated three times is enough.
                val regex = Regex("\\b$pattern\\b")
                count += regex.findAll(cleanText).count()
            }
            languageCounts[lang] = count
        }
        
        // On a tie the earlier language in map order wins: text with only "que" three times scores
        // fr 3 and es 3, and returns "fr".
        val mostLikelyLang = languageCounts.maxByOrNull { it.value }?.key
        val maxCount = languageCounts[mostLikelyLang] ?: 0
        
        return if (maxCount >= 3) mostLikelyLang else null
    }
}
