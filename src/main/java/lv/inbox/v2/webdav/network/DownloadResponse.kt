/*
 * Turns a download response into a stored file. The status is checked first, then the body is
 * streamed into a temporary file with progress. That file is handed to storage.save together with
 * the ETag, and the temporary file is deleted whether saving returns or throws.
 */
package lv.inbox.v2.webdav.network

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.toInputStream
import lv.inbox.v2.webdav.data.ExistingFile

internal suspend fun WebDavClient.downloadResponse(
    response: HttpResponse,
    onProgress: ((Double) -> Unit)?,
    path: String
): ExistingFile {
    when {
        response.status.isSuccess() -> {}
        // On 401, auth.logout is called before Authentication is thrown.
        response.status.value == 401 -> {
            auth.logout("Invalid credentials")
            throw WebDavException.Authentication
        }
        response.status.value == 403 -> throw WebDavException.AccessDenied
        else -> throw WebDavException.Http(response.status.value)
    }
    val etag = response.headers[HttpHeaders.ETag]
    // A missing Content-Length becomes -1, so copyWithProgress sends no intermediate progress.
    val totalBytes = response.contentLength() ?: -1L
    val tempFile = createTempFile()
    try {
        copyWithProgress(
            input = response.bodyAsChannel().toInputStream(),
            destination = tempFile,
            totalLength = totalBytes,
            onProgress = onProgress
        )
        val saved = storage.save(tempFile, path, etag)
        // Sent only after save returns, so the caller sees 1.0 even when no intermediate progress
        // was sent.
        onProgress?.invoke(1.0)
        return saved
    } finally {
        tempFile.delete()
    }
}
