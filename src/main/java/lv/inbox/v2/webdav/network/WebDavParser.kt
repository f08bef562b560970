package lv.inbox.v2.webdav.network

import java.io.InputStream
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.datetime.Instant

import lv.inbox.v2.webdav.data.WebDavItem

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class WebDavParser {
    private val factory = XmlPullParserFactory.newInstance().apply {
        // With namespaces on, parser.name is already the local part; localName also copes with a
        // prefixed name.
        isNamespaceAware = true
    }

    /**
     * Parser for RFC 1123 dates (standard WebDAV format)
     * Example: "Mon, 12 Oct 2015 10:18:14 GMT"
     */
    private val rfc1123Format =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }

    fun parse(stream: InputStream): List<WebDavItem> {
        // Sanitize the stream first: strip a leading BOM and blank out
        // every XML declaration after the first one.
        val sanitizedStream = lv.inbox.v2.webdav.network.XmlPiSanitizingInputStream(stream)

        val parser = factory.newPullParser()
        // A null encoding lets the parser take the charset from the XML declaration, which is why
        // the sanitizer keeps the first declaration.
        parser.setInput(sanitizedStream, null)

        val result = mutableListOf<WebDavItem>()

        var eventType = parser.eventType
        var currentTag: String? = null
        var currentProps = mutableMapOf<String, String>()
        var isCollection = false

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val name = parser.name.localName
                    currentTag = name

                    if (name == "response") {
                        currentProps = mutableMapOf()
                        isCollection = false
                    } else if (name == "collection") {
                        // Any collection element inside the current response sets this, even an
                        // empty one; it is reset only when the next response opens.
                        isCollection = true
                    }
                }
                XmlPullParser.TEXT -> {
                    // Whitespace-only text is skipped. If a listed property appears twice in one
                    // response, the later value overwrites the earlier one.
                    val text = parser.text?.trim() ?: ""
                    if (text.isNotEmpty() && currentTag != null) {
                        when (currentTag) {
                            "href" -> currentProps["href"] = text
                            "displayname" -> currentProps["displayname"] = text
                            "getcontentlength" -> currentProps["length"] = text
                            "getcontenttype" -> currentProps["contenttype"] = text
                            "getlastmodified" -> currentProps["lastmodified"] = text
                            "creationdate" -> currentProps["creationdate"] = text
                            "quota-used-bytes" -> currentProps["quotaUsed"] = text
                            "quota-available-bytes" -> currentProps["quotaAvailable"] = text
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    // A response without an href produces no item.
                    if (parser.name.localName == "response") {
                        val href = currentProps["href"]
                        if (href != null) {
                            // Example: with no displayname, href "/dav/a%20b.txt" gives name
                            // "a%20b.txt", which is not decoded, and path "/dav/a b.txt"; a folder's
                            // href "/dav/docs/" gives "docs", the root href "/" an empty name.
                            val displayNameRaw = currentProps["displayname"]
                            // Percent-decode `displayname`; fall back to the last
                            // href segment when the server omits it.
                            val name = displayNameRaw?.let { decodePercent(it) }
                                ?: href.trimEnd('/').substringAfterLast('/')
                            // A literal '+' is kept; URLDecoder would otherwise turn it into a space.
                            val path = decodePercent(href.replace("+", "%2B"))
                            // A missing or non-numeric value becomes null, and the item is still
                            // kept.
                            val size = currentProps["length"]?.toLongOrNull()
                            val quotaUsed = currentProps["quotaUsed"]?.toLongOrNull()
                            val quotaAvailable = currentProps["quotaAvailable"]?.toLongOrNull()
                            val contentType = currentProps["contenttype"]

                            // Fall back to the current time when Last-Modified
                            // is missing or cannot be parsed.
                            val lastModifiedRaw = currentProps["lastmodified"]
                            // lastModified is never null. Only creationDate stays null when it is
                            // missing or cannot be parsed.
                            val lastModified = when {
                                lastModifiedRaw != null -> {
                                    parseDate(lastModifiedRaw) ?: run {
                                        android.util.Log.w("WebDavParser", "Using fallback time for item: $path")
                                        Instant.fromEpochMilliseconds(System.currentTimeMillis())
                                    }
                                }
                                else -> {
                                    Instant.fromEpochMilliseconds(System.currentTimeMillis())
                                }
                            }

                            val creationDate = currentProps["creationdate"]?.let { parseDate(it) }

                            val item = WebDavItem(
                                name = name,
                                isDirectory = isCollection,
                                path = path,
                                contentLength = size,
                                contentType = contentType,
                                lastModified = lastModified,
                                creationDate = creationDate,
                                quotaUsed = quotaUsed,
                                quotaAvailable = quotaAvailable
                            )

                            // Deduplicate by path; the first occurrence wins.
                            val alreadyPresent = result.any { it.path == item.path }
                            // Paths are compared after decoding, so two hrefs that decode to the
                            // same string yield one item.
                            if (!alreadyPresent) {
                                result.add(item)
                            }
                        }
                    }
                    // Cleared at every end tag, so text between a closing tag and the next opening
                    // tag is never stored under the closed tag.
                    currentTag = null
                }
            }
            eventType = parser.next()
        }

        return result
    }

    /**
     * Parse a date as RFC 1123 (also with a "UTC" zone), then as ISO 8601.
     *
     * Returns null if parsing fails
     */
    private fun parseDate(raw: String): Instant? {
        // The attempts run in order: RFC 1123, then RFC 1123 with " UTC" rewritten, then ISO 8601.
        // The first success wins, and every failure is caught.
        try {
            // Try RFC 1123 format first (most common for WebDAV)
            rfc1123Format.parse(raw)?.let {
                return Instant.fromEpochMilliseconds(it.time)
            }
        } catch (e: Throwable) {
            // Not RFC 1123, continue below
        }

        try {
            // Retry RFC 1123 with the zone " UTC" written as " GMT".
            val normalised = raw.replace(" UTC", " GMT")
            rfc1123Format.parse(normalised)?.let {
                return Instant.fromEpochMilliseconds(it.time)
            }
        } catch (e: Throwable) {
            // Not RFC 1123 with UTC, continue to ISO 8601
        }

        // Try ISO 8601.
        try {
            // This needs a zone, such as a trailing Z or an offset like +02:00. A value without
            // one throws, and the result is null.
            return Instant.parse(raw)
        } catch (e: Throwable) {
            // Not ISO 8601 either — log and return null
            android.util.Log.w("WebDavParser", "Failed to parse date: '$raw'")
            return null
        }
    }

    /**
     * Decode percent-encoding in a string.
     * Converts %20 back to spaces, %27 back to quotes, etc.
     *
     * Example: "Meeting%20Notes.txt" → "Meeting Notes.txt"
     */
    private fun decodePercent(value: String): String {
        return try {
            // Malformed escapes such as "%zz" or a trailing "%" throw, and the value is then
            // returned unchanged.
            URLDecoder.decode(value, "UTF-8")
        } catch (_: Throwable) {
            // If decoding fails (malformed), return as-is
            value
        }
    }

    /**
     * Strip a namespace prefix from an XML tag name: everything up to the
     * final colon is removed, so `D:response` becomes `response`.
     */
    private val String?.localName: String
        get() {
            // A null name maps to "", which matches none of the tags the parser looks for.
            if (this == null) return ""
            val idx = lastIndexOf(':')
            return if (idx >= 0) substring(idx + 1) else this
        }
}
