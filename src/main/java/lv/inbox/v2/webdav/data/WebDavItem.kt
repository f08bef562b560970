/*
 * Describes one WebDAV entry with size, type, timestamps and optional quota figures.
 */
package lv.inbox.v2.webdav.data

import kotlinx.datetime.Instant

data class WebDavItem(
    val name: String,
    val isDirectory: Boolean,
    val path: String,
    val contentLength: Long? = null,
    val contentType: String?,
    val lastModified: Instant,
    val creationDate: Instant?,
    val quotaUsed: Long? = null,
    val quotaAvailable: Long? = null
) {
    val id = path
    /**
     * A blank name falls back to the text after the last slash: path /docs/a.txt gives a.txt, but
     * /docs/ gives an empty string.
     */
    val filename = name.ifBlank { path.substringAfterLast('/') }
}
