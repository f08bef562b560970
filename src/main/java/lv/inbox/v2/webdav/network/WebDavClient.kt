/*
 * Talks to a WebDAV server through a Ktor HttpClient and keeps a local FileStorage in step with
 * it. Each public operation first turns its path into a URL with buildUrl and has WebDavAuth add
 * credentials to the request. Every operation except checkFileExists then sends its response
 * through execute, which logs the status and turns failures into WebDavException subtypes. Listing
 * and search send XML bodies and pass the response stream to WebDavParser. Download, delete and
 * move update storage only after the server call has succeeded. Progress callbacks get the
 * transferred fraction of a known total and are skipped when the size is unknown.
 */
package lv.inbox.v2.webdav.network

import android.os.Build
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.ktor.client.HttpClient
import io.ktor.client.plugins.onUpload
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import io.ktor.util.cio.readChannel
import io.ktor.utils.io.jvm.javaio.toInputStream

import java.io.File
import java.io.InputStream
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import lv.inbox.v2.AppConfig
import lv.inbox.v2.webdav.auth.WebDavAuth
import lv.inbox.v2.webdav.data.ExistingFile
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.storage.FileStorage

/**
 * The HTTP client, the local storage and the auth object are passed in, so the same instances
 * serve every request this client makes.
 */
class WebDavClient(
    internal val httpClient: HttpClient,
    internal val storage: FileStorage,
    internal val auth: WebDavAuth,
) {
    /**
     * One parser instance is shared by listFiles and searchFiles.
     */
    private val parser = WebDavParser()

    /**
     * Sends a HEAD request. Any exception, including a network failure, yields false, so a caller
     * cannot tell "missing" from "unreachable".
     */
    suspend fun checkFileExists(path: String): Boolean {
        val url = buildUrl(path)
        return try {
            val response = httpClient.request {
                url(url)
                method = HttpMethod.Head
                auth.applyAuth(this)
            }
            response.status.isSuccess()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Streams the body to a temp file, then hands that file, the original path and the ETag header
     * (possibly null) to storage.save, whose ExistingFile becomes the result.
     */
    suspend fun downloadFile(
        path: String,
        onProgress: ((Double) -> Unit)? = null,
    ): ExistingFile {
        val url = buildUrl(path)
        return try {
            httpClient.prepareGet(url) {
                auth.applyAuth(this)
            }.execute { response ->
                execute { response }
                val tempFile = createTempFile()

                // A missing Content-Length becomes -1, which makes copyWithProgress skip all
                // progress callbacks.
                val total = response.contentLength() ?: -1L
                try {
                    val input = response.bodyAsChannel().toInputStream()
                    copyWithProgress(input, tempFile, total, onProgress)
                    storage.save(tempFile, path, response.headers["ETag"])
                } finally {
                    // Runs whether or not the copy or save succeeds, so no temp file is left
                    // behind. createTempFile's deleteOnExit is only a fallback.
                    tempFile.delete()
                }
            }
        } catch (e: CancellationException) {
            // Cancellation and WebDavException are rethrown unchanged. Only other exceptions are
            // wrapped, so an HTTP 403 stays AccessDenied and does not become Network.
            throw e
        } catch (e: WebDavException) {
            throw e
        } catch (e: Exception) {
            throw WebDavException.Network(e)
        }
    }

    /**
     * Builds the server root with a trailing slash from auth.server and runs it through
     * AppConfig.url. buildUrl appends encoded paths directly after this slash.
     */
    private fun getBaseUrl(): String {
        return AppConfig.url("https://${auth.server}/")
    }

    suspend fun listFiles(path: String = "/"): List<WebDavItem> {
        val url = buildUrl(path)
        Log.d("WebDavClient", "listFiles: path='$path' url='$url'")
        // Depth 1 asks the server for the target collection and its immediate members only, not
        // the whole subtree.
        val response = execute {
            httpClient.request {
                url(url)
                method = HttpMethod.parse("PROPFIND")
                header("Depth", "1")
                contentType(ContentType.Application.Xml)
                setBody(propfindBody())
                auth.applyAuth(this)
            }
        }
        // Map parse failures to WebDavException.Network and report them to Crashlytics.
        return response.bodyAsChannel().toInputStream().use { input ->
            runCatching { parser.parse(input) }
                .onFailure { ex ->
                    reportParseFailureToCrashlytics(operation = "PROPFIND", path = path, ex = ex)
                    // Throwing inside onFailure means getOrThrow is reached only on success.
                    throw WebDavException.Network(ex)
                }
                .getOrThrow()
        }
    }

    /**
     * Sends a SEARCH request whose body matches displayname against the text with wildcards on
     * both sides, across the whole subtree under path.
     */
    suspend fun searchFiles(
        path: String,
        text: String,
    ): List<WebDavItem> {
        val url = buildUrl(path)
        val body = searchBody(path, text)

        Log.d("WebDavClient", "  URL: $url")
        Log.d("WebDavClient", "  Search text: '$text'")
        Log.d("WebDavClient", "  Request body:\n$body")

        val startTime = System.currentTimeMillis()
        val response = execute {
            httpClient.request {
                url(url)
                method = HttpMethod.parse("SEARCH")
                contentType(ContentType.Application.Xml)
                setBody(body)
                auth.applyAuth(this)
            }
        }
        val duration = System.currentTimeMillis() - startTime
        // The duration is in milliseconds, measured around the request only and not the parsing.
        Log.d("WebDavClient", "searchFiles: Server responded in ${duration}")

        // Map parse failures to WebDavException.Network and report them to Crashlytics.
        val items =
            response.bodyAsChannel().toInputStream().use { input ->
                runCatching { parser.parse(input) }
                    .onFailure { ex ->
                        reportParseFailureToCrashlytics(operation = "SEARCH", path = path, ex = ex, searchText = text)
                        throw WebDavException.Network(ex)
                    }
                    .getOrThrow()
            }
        Log.d("WebDavClient", "searchFiles: Parsed ${items.size} items from response")
        return items
    }

    /**
     * storage.delete runs only when execute returns normally, so local state is left untouched if
     * the server rejects the DELETE.
     */
    suspend fun deleteFile(path: String) {
        val url = buildUrl(path)

        execute {
            httpClient.request {
                url(url)
                method = HttpMethod.Delete
                auth.applyAuth(this)
            }
        }

        storage.delete(path)
    }

    /**
     * When checkExists is true, a HEAD precedes the PUT and an existing target raises
     * FileAlreadyExists. Because checkFileExists returns false on errors, a failed check lets the
     * upload go ahead.
     */
    suspend fun uploadFile(
        destinationPath: String,
        file: File,
        mimeType: String,
        onProgress: ((Double) -> Unit)? = null,
        checkExists: Boolean = true,
    ) {
        val url = buildUrl(destinationPath)
        val length = file.length()

        // Check if file already exists
        if (checkExists && checkFileExists(destinationPath)) {
            // Only the last path segment goes into the exception, e.g. "docs/a.pdf" gives "a.pdf".
            val fileName = destinationPath.substringAfterLast('/')
            throw WebDavException.FileAlreadyExists(fileName)
        }

        execute {
            httpClient.request {
                url(url)
                method = HttpMethod.Put
                contentType(ContentType.parse(mimeType))
                // The file is streamed from disk rather than loaded into memory.
                setBody(file.readChannel())
                onUpload { bytesSentTotal, _ ->
                    if (length > 0) {
                        // Example: 250 of 1000 bytes sent reports 0.25. An empty file (length 0)
                        // never reports progress.
                        onProgress?.invoke(bytesSentTotal.toDouble() / length)
                    }
                }
                auth.applyAuth(this)
            }
        }
    }

    /**
     * MKCOL creates a single collection. No storage update follows.
     */
    suspend fun createFolder(path: String) {
        val url = buildUrl(path)
        execute {
            httpClient.request {
                url(url)
                method = HttpMethod.parse("MKCOL")
                auth.applyAuth(this)
            }
        }
    }

    /**
     * Moves or renames a file/folder using the WebDAV MOVE method.
     *
     * @param fromPath source path
     * @param toPath destination path
     * @param overwrite whether an existing destination may be overwritten (default true).
     */
    suspend fun moveFile(
        fromPath: String,
        toPath: String,
        overwrite: Boolean = true,
    ) {
        val sourceUrl = buildUrl(fromPath)
        val destinationUrl = buildUrl(toPath)
        execute {
            httpClient.request {
                url(sourceUrl)
                method = HttpMethod.parse("MOVE")
                // The Destination header carries the full encoded URL of the target, built the
                // same way as the source URL.
                header("Destination", destinationUrl)
                header("Overwrite", if (overwrite) "T" else "F")
                auth.applyAuth(this)
            }
        }
        // The local copy moves only after the server has accepted the MOVE.
        storage.move(fromPath, toPath)
    }

    /**
     * Central status check shared by all calls. A 401 also logs the user out through auth.logout
     * before throwing Authentication, a 403 becomes AccessDenied, and every other non-2xx status
     * becomes Http with the numeric code.
     */
    private suspend fun execute(request: suspend () -> HttpResponse): HttpResponse {
        return try {
            val response = request()
            val status = response.status.value
            val statusDescription = response.status.description
            val method = response.call.request.method.value
            val url = response.call.request.url
            Log.d("WebDavClient", "Response: $status $statusDescription | $method $url")
            if (!response.status.isSuccess()) {
                // Try to read the response body for error details
                val bodyText = try { response.bodyAsText() } catch (_: Exception) { "<unable to read body>" }
                Log.w("WebDavClient", "Request failed: ${response.status.value} | ${response.call.request.method.value} ${response.call.request.url}\nResponse body: $bodyText")

                when (response.status.value) {
                    HttpStatusCode.Unauthorized.value -> {
                        auth.logout("Invalid credentials")
                        throw WebDavException.Authentication
                    }
                    HttpStatusCode.Forbidden.value -> {
                        throw WebDavException.AccessDenied
                    }
                    HttpStatusCode.BadRequest.value -> {
                        throw WebDavException.Http(response.status.value)
                    }
                    else -> throw WebDavException.Http(response.status.value)
                }
            }
            response
        } catch (e: WebDavException) {
            // WebDavExceptions thrown just above and cancellations pass through. Everything else,
            // such as connection errors, is wrapped as Network.
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("WebDavClient", "Network error: ${e::class.simpleName}: ${e.message}")
            throw WebDavException.Network(e)
        }
    }

    // Logs a parse failure and reports it to Crashlytics together with the request context.
    @Suppress("TooGenericExceptionCaught")
    private fun reportParseFailureToCrashlytics(
        operation: String,
        path: String,
        ex: Throwable,
        searchText: String? = null,
    ) {
        // The log line goes out even if Crashlytics is unavailable.
        Log.e("WebDavClient", "Failed to parse $operation response for path='$path'", ex)
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // A null username is recorded as "unknown".
            crashlytics.setCustomKey("account_name", auth.username ?: "unknown")
            crashlytics.setCustomKey("", auth.server)
            crashlytics.setCustomKey("webdav_operation", operation)
            crashlytics.setCustomKey("", path)
            crashlytics.setCustomKey("webdav_parse_error_type", ex::class.java.simpleName)
            // Messages are cut to 200 characters and search text to 100 to keep the custom keys
            // short.
            crashlytics.setCustomKey("webdav_parse_error_msg", (ex.message ?: "").take(200))
            if (searchText != null) {
                crashlytics.setCustomKey("webdav_search_text", searchText.take(100))
            }
            crashlytics.log("WEBDAV_PARSE_ERROR: $operation path='$path' ${ex::class.java.simpleName}: ${ex.message}")
            crashlytics.recordException(ex)
        } catch (_: Throwable) {
            // Reporting failures are ignored.
        }
    }

    private fun buildUrl(path: String): String {
        if (path.startsWith("http")) {
            val uri = URI(path)
            val cleanPath = uri.path.trimStart('/')
            val encodedPath = encodePathSegments(cleanPath)
            return AppConfig.url(uri.scheme + "://" + uri.authority + "/" + encodedPath)
        }
        // Relative paths are decoded, stripped of the server prefix and leading slashes,
        // re-encoded and appended to the base URL.
        val cleanPath = normalizePath(path).trimStart('/')
        val encodedPath = encodePathSegments(cleanPath)
        return getBaseUrl() + encodedPath
    }

    /**
     * Normalizes inbound path candidates that may come in as encoded paths and/or full URLs.
     * We decode this first so already-encoded values like %20 don't get double encoded.
     */
    private fun normalizePath(path: String): String {
        // A literal '+' in a path is a plus, not a form-encoded space.
        val plusKept = path.replace("+", "%2B")
        // The Charset overload is used only on SDK 33 and above, where it exists. Older devices
        // use the charset-name overload.
        val decodedPath = runCatching {
            if (Build.VERSION.SDK_INT >= 33) {
                URLDecoder.decode(plusKept, StandardCharsets.UTF_8)
            } else {
                URLDecoder.decode(plusKept, "UTF-8")
            }
        }.getOrDefault(path)

        return decodedPath
            .removePrefix("https://${auth.server}")
            .removePrefix("http://${auth.server}")
            .removePrefix("/")
            .removePrefix("")
            .trimStart('/')
    }

    /**
     * Encodes URL path segments one by one.
     *
     * Note: This is stricter encoding than encoding the whole path in one pass, for any literal "/"
     *  characters that appear inside a segment instead as a separator (for example, after
     *  `URLDecoder.decode`), they get encoded to `%2F` and stay as part of that segment, rather than
     *  changing the path structure.
     */
    private fun encodePathSegments(path: String): String {
        // An empty path stays empty, and a trailing slash survives because split yields a final
        // empty segment, e.g. "a/" stays "a/".
        return path
            .split("/")
            .joinToString("/") { segment -> segment.encodeURLParameter() }
    }

    internal suspend fun copyWithProgress(
        input: InputStream,
        destination: File,
        totalLength: Long,
        onProgress: ((Double) -> Unit)?,
    ) {
        // Blocking stream reads and writes run on the IO dispatcher. Both streams are closed by
        // use, even on failure.
        withContext(Dispatchers.IO) {
            destination.outputStream().use { output ->
                input.use { source ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var copied = 0L
                    while (true) {
                        val read = source.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        copied += read
                        if (totalLength > 0) {
                            // Example: with a total of 200000 bytes, the first full 65536-byte
                            // read reports 0.32768.
                            onProgress?.invoke(copied.toDouble() / totalLength)
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the name, size, type, dates, resource type and quota properties for each entry.
     */
    private fun propfindBody(): String {
        return """<d:propfind xmlns:d="DAV:">
    <d:prop>
        <d:displayname />
        <d:getcontentlength />
        <d:getcontenttype />
        <d:getlastmodified />
        <d:creationdate />
        <d:resourcetype />
        <d:quota-used-bytes />
        <d:quota-available-bytes />
    </d:prop>
</d:propfind>"""
    }

    private fun searchBody(
        path: String,
        text: String,
    ): String {
        // Both values are placed in element content, so only &, < and > need escaping.
        val safePath = escapeXml(path)
        val safeText = escapeXml(text)
        return """
        <d:searchrequest xmlns:d="DAV:">
            <d:basicsearch>
                <d:from>
                    <d:scope>
                        <d:href>$safePath</d:href>
                        <d:depth>Infinity</d:depth>
                    </d:scope>
                </d:from>
                <d:where>
                    <d:like>
                        <d:prop>
                            <d:displayname/>
                        </d:prop>
                        <d:literal>%$safeText%</d:literal>
                    </d:like>
                </d:where>
                <d:select>
                    <d:prop>
                        <d:displayname/>
                        <d:getcontentlength/>
                        <d:getcontenttype/>
                        <d:getlastmodified/>
                        <d:resourcetype/>
                    </d:prop>
                </d:select>
            </d:basicsearch>
        </d:searchrequest>
    """.trimIndent()
    }

    // Escapes characters that would break XML element content.
    private fun escapeXml(value: String): String {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again, e.g. "a<b&c" becomes "a&lt;b&amp;c".
        return value
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }

    /**
     * Creates the file in the default temp directory with a "dav" prefix and a ".tmp" suffix.
     */
    internal fun createTempFile(): File {
        return File.createTempFile("dav", ".tmp").apply {
            deleteOnExit()
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 65536
    }
}
