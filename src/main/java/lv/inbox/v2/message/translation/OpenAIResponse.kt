/*
 * Serializable chat-completion response body that models only its list of choices.
 */
package lv.inbox.v2.message.translation

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIResponse(
    val choices: List<OpenAIChoice>
)
