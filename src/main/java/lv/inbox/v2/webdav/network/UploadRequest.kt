/*
 * Builds and executes a PUT request whose body streams the file with the given length and MIME
 * type. auth.applyAuth adds credentials before the body is set.
 */
package lv.inbox.v2.webdav.network

import io.ktor.client.plugins.onUpload
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toByteReadChannel
import java.io.File

internal suspend fun WebDavClient.uploadRequest(
    url: String,
    file: File,
    mimeType: String,
    fileSize: Long,
    onProgress: ((Double) -> Unit)?
) = httpClient.prepareRequest {
    url(url)
    method = HttpMethod.Put
    auth.applyAuth(this)
    // The fraction is taken against the caller's fileSize, not totalBytes: 512 of 2048 bytes sent
    // reports 0.25.
    onUpload { sentBytes, totalBytes ->
        onProgress?.invoke(sentBytes.toDouble() / fileSize.toDouble())
    }
    setBody(
        object : OutgoingContent.ReadChannelContent() {
            // Ktor sends this value as Content-Length, so it has to match the number of bytes the
            // file stream yields.
            override val contentLength: Long = fileSize
            override val contentType: ContentType = ContentType.parse(mimeType)
            // Each call opens a fresh stream on the file, so the body can be read again from the
            // start.
            override fun readFrom(): ByteReadChannel =
                file.inputStream().toByteReadChannel()
        }
    )
}.execute()
