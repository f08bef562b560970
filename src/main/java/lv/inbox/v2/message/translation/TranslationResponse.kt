/*
 * Carries the translated text produced by a TranslationService translation call.
 */
package lv.inbox.v2.message.translation

data class TranslationResponse(
    val translatedText: String
)
