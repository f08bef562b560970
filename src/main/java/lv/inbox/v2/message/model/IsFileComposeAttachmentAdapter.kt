/*
 * Turns a local file or content URI into a compose attachment that can be serialized. Only the
 * name, length, MIME type and URI string are stored; the open stream is transient. After decoding
 * or setUri, the stream stays null until update reopens it from the URI. uriToAttachment reads
 * metadata from the ContentResolver or the file system and emits one instance with its stream
 * already open.
 */
package lv.inbox.v2.message.model

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import timber.log.Timber

@Serializable
class IsFileComposeAttachmentAdapter(
    @Transient private var currentStream: InputStream? = null,
    @SerialName("name") private val rawName: String,
    private val length: Long,
    @SerialName("mime") private val mimeType: String,
    @SerialName("uri") @Contextual private var uriString: String,
) : ComposeAttachment() {

    override val name: String
        get() = rawName.replace("\n", "").replace(";", "")

    override val uri: Uri
        get() = Uri.parse(uriString)

    override val displayName: String
        get() = name

    override val mime: String
        get() = mimeType

    override val size: Long
        get() = length

    /**
     * Adds size times MIME_RATIO to the raw size, and toLong drops the fractional part of that
     * extra.
     */
    override fun mimeSize(): Long = size + (size * ComposeAttachment.MIME_RATIO).toLong()

    override val inputStream: InputStream?
        get() = currentStream

    override val folder: String
        get() = ""

    override fun update(context: Context) {
        try {
            val uri = uri
            Timber.tag(TAG).d("Attachment URI: $uri")

            // Closing the old stream first means a repeated update does not leave the earlier
            // stream open.
            currentStream?.close()
            currentStream = when {
                // A bare path such as "/data/x" parses with no scheme. It is checked first and
                // opened from the whole string.
                uri.toString().startsWith("/") -> FileInputStream(File(uri.toString()))
                // An empty path here makes FileInputStream throw. The catch below handles that.
                uri.scheme == null || uri.scheme == "file" -> FileInputStream(File(uri.path ?: ""))
                uri.scheme == "content" -> context.contentResolver.openInputStream(uri)
                else -> {
                    Timber.tag(TAG).e("Unknown URI: ${uri.path}")
                    // An unsupported scheme leaves the attachment with no stream.
                    null
                }
            }

            Timber.tag(TAG).d("Attachment updated successfully: $currentStream")
        } catch (e: Exception) {
            // Failures are only logged, not rethrown, so callers must check inputStream
            // themselves.
            Timber.tag(TAG).w(e, "Error updating attachment")
        }
    }

    override fun setUri(updatedUri: Uri) {
        // The reference is cleared without closing it, and update must run again before the stream
        // is read.
        currentStream = null
        uriString = updatedUri.toString()
    }

    override val href: String
        get() = uri.path ?: ""

    override val id: Int
        get() = -1

    override val msguid: Long
        get() = -1L

    override val isLocal: Boolean
        get() = true

    override val isRef: Boolean
        get() = false


    companion object {
        private const val TAG = "IsFileComposeAttachmentAdapter"

        fun getMimeType(file: File): String {
            return MimeTypeMap.getFileExtensionFromUrl(file.path)
                ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase(Locale.ROOT)) }
                ?: "application/octet-stream"
        }

        /**
         * The flow is cold, so the queries run only when it is collected. It emits one attachment
         * or throws.
         */
        fun uriToAttachment(context: Context, uri: Uri): Flow<ComposeAttachment> = flow {
            try {
                Timber.tag(TAG).d("Processing URI: $uri")
                val contentResolver = context.contentResolver

                when (uri.scheme) {
                    ContentResolver.SCHEME_CONTENT -> {
                        var displayName: String? = null
                        // Stays -1 when neither the cursor nor the descriptor gives a size.
                        var size: Long = -1

                        // Try to get size and name from cursor
                        contentResolver.query(
                            uri,
                            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                            null, null, null
                        )?.use { cursor ->
                            if (cursor.moveToFirst()) {
                                // Column indexes follow the projection order: 0 is the name and 1
                                // is the size. If the query returns no cursor, the name falls back
                                // to "Unknown".
                                displayName = cursor.getString(0)
                                size = cursor.getLong(1)
                            } else {
                                displayName = uri.lastPathSegment
                            }
                        }

                        // Take the size from the asset file descriptor when one is available
                        contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                            if (descriptor.length >= 0) size = descriptor.length
                        }

                        // The stream is opened here, after the metadata queries. The MIME type
                        // falls back to application/octet-stream when the resolver has none.
                        emit(
                            IsFileComposeAttachmentAdapter(
                                currentStream = contentResolver.openInputStream(uri),
                                rawName = displayName ?: "Unknown",
                                length = size,
                                mimeType = contentResolver.getType(uri) ?: "application/octet-stream",
                                uriString = uri.toString()
                            )
                        )
                    }

                    ContentResolver.SCHEME_FILE -> {
                        // A file URI without a path throws here, and the catch below logs and
                        // rethrows it.
                        val file = File(uri.path!!)
                        emit(
                            IsFileComposeAttachmentAdapter(
                                currentStream = FileInputStream(file),
                                rawName = file.name,
                                length = file.length(),
                                mimeType = getMimeType(file),
                                uriString = uri.toString()
                            )
                        )
                    }

                    else -> throw IllegalArgumentException("Invalid URI scheme: ${uri.scheme}")
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error processing URI")
                // Rethrowing after logging passes the failure on to the collector of the flow.
                throw e
            }
        }
    }
}
