/*
 * Serializable attachment metadata from which size figures and a URL-encoded filename are derived.
 */
package lv.inbox.v2.message.model

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.serialization.Serializable

@Serializable
data class Attachment(
    val name: String? = null,
    val href: String? = null,
    val size: Long = 0,
    val mime: String? = null,
    val id: Int = 0
) {
    fun size(): Long {
        return size
    }

    /**
     * Adds the ratio's share on top of size and truncates. For example, size 1000 with ratio 0.5
     * gives 1500.
     */
    fun mimeSize(mimeRatio: Double = ComposeAttachment.MIME_RATIO): Long {
        val dataSize = size + (size * mimeRatio).toLong()
        return dataSize
    }

    val nameFs: String
        get() = try {
            // Encode the name to UTF-8 URLEncoding.
            URLEncoder.encode(name, StandardCharsets.UTF_8.toString())
        } catch (e: Exception) {
            // Reached when name is null, because the encoder rejects null, so the result is empty.
            name ?: ""
        }
}
