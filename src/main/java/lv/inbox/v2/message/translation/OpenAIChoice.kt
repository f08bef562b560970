/*
 * Serializable wrapper for one choice, holding only its message.
 */
package lv.inbox.v2.message.translation

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIChoice(
    val message: OpenAIMessage,
)
