/*
 * Reads the changelog_master XML resource with a pull parser and builds a ChangeLog from it. Each
 * release start tag resets the shared scratch variables, each change tag adds one line to them,
 * and the release end tag copies them into a ChangeLogRelease. If resolving, opening or reading
 * the resource throws, the exception is printed and parsing stops. Whatever releases were already
 * finished are still returned.
 */
package lv.inbox.v2.changelog

import android.content.Context
import android.content.res.XmlResourceParser
import org.xmlpull.v1.XmlPullParser

object ChangeLogParser {

    /**
     * Parse changelog from embedded XML resource
     */
    fun parseChangeLog(context: Context): ChangeLog {
        // Declared outside the try so that a failure partway through still returns the releases
        // completed before it.
        val releases = mutableListOf<ChangeLogRelease>()

        try {
            val resourceId = getChangelogResourceId(context)
            // If the name is not found the id is 0, getXml throws, and the result is an empty
            // changelog.
            val parser: XmlResourceParser = context.resources.getXml(resourceId)
            try {

            var eventType = parser.eventType
            var currentVersion: String? = null
            var currentVersionCode: String? = null
            var currentReleaseText = ""
            var currentReleaseEndText = ""
            val currentChanges = mutableListOf<String>()

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "release" -> {
                                currentVersion = parser.getAttributeValue(null, "version")
                                currentVersionCode = parser.getAttributeValue(null, "versioncode")
                                currentReleaseText = parser.getAttributeValue(null, "text") ?: ""
                                currentReleaseEndText = parser.getAttributeValue(null, "endtext") ?: ""
                                // The change list is shared between releases, so it is cleared
                                // here; change lines that appear before any release tag are
                                // discarded.
                                currentChanges.clear()
                            }
                            "change" -> {
                                // Steps past the change start tag, and whitespace-only text trims
                                // to an empty entry. For example, <change>Fix</change><change/>
                                // gives ["Fix", ""].
                                if (parser.next() == XmlPullParser.TEXT) {
                                    val change = parser.text?.trim() ?: ""
                                    // Preserve empty change items (blank lines inside <change> block)
                                    if (change.isNotEmpty()) {
                                        currentChanges.add(change)
                                    } else {
                                        currentChanges.add("")
                                    }
                                } else {
                                    // <change></change> empty is an explicit empty line marker
                                    currentChanges.add("")
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        // A release that is missing either version or versioncode is dropped
                        // silently.
                        if (parser.name == "release" && currentVersion != null && currentVersionCode != null) {
                            // The changes are copied with toList because currentChanges is cleared
                            // and refilled for the next release.
                            releases.add(
                                ChangeLogRelease(
                                    version = currentVersion,
                                    versionCode = currentVersionCode,
                                    text = currentReleaseText,
                                    endText = currentReleaseEndText,
                                    changes = currentChanges.toList()
                                )
                            )
                        }
                    }
                }
                eventType = parser.next()
            }
            } finally {
                // Closes the parser on both normal and exceptional exit, before the outer catch
                // logs the exception.
                parser.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ChangeLog(releases)
    }

    /**
     * Looks up the resource by name at runtime and returns 0 if that fails.
     */
    private fun getChangelogResourceId(context: Context): Int {
        return try {
            context.resources.getIdentifier(
                "changelog_master",
                "xml",
                context.packageName
            )
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

}
