/*
 * Serializable chat request body holding the model name and the ordered message list.
 */
package lv.inbox.v2.message.translation

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIRequest(
    val model: String,
    val messages: List<OpenAIMessage>
)
