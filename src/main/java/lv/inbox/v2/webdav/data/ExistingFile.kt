package lv.inbox.v2.webdav.data

import java.io.File

/**
 * Represents an existing file.
 *
 * @property file The local file on disk
 * @property path WebDAV path of the file
 * @property etag The ETag of the file, if available
 */
data class ExistingFile(
    val file: File,
    val path: String,
    val etag: String?
)
