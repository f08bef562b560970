/*
 * Holds the chat completions endpoint URL, returned by a getter on each access.
 */
package lv.inbox.v2.message.translation

object TranslationApiRequestConfig {
    val translationUrl: String
        get() = "https://api.openai.com/v1/chat/completions"
}
