/*
 * Serializable message with role and content; both strings are required, with no defaults.
 */
package lv.inbox.v2.message.translation

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIMessage(
    val role: String,
    val content: String,
)
