/*
 * One changelog release: its version strings, opening and closing text, and change lines.
 */
package lv.inbox.v2.changelog

data class ChangeLogRelease(
    val version: String,
    val versionCode: String,
    val text: String = "",
    val endText: String = "",
    val changes: List<String>
)
