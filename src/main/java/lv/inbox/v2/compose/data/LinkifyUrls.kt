package lv.inbox.v2.compose.data

private val URL_REGEX = Regex("""(?i)\b(https?://|www\.)[^\s<>"]+""")

/**
 * Plain text as HTML for the editor: markup characters escaped, line breaks as <br> and each web
 * address as a link.
 */
fun linkifyUrls(text: String): String {
    val escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    return URL_REGEX.replace(escaped) { match ->
        val url = match.value
        val href = if (url.startsWith("www.", ignoreCase = true)) "http://$url" else url
        "<a href=\"$href\">$url</a>"
    }.replace("\r\n", "<br>").replace("\n", "<br>")
}
