package lv.inbox.v2.message.translation

object HtmlTextExtractor {
    private const val TAG = "HtmlTextExtractor"
    
    fun extractText(html: String): String {
        if (html.isBlank()) return ""
        
        // Tags become spaces so neighbouring words stay apart; entities are decoded afterwards, so
        // an escaped "&lt;b&gt;" survives as text.
        val text = html
            .replace(Regex("<[^>]*>"), " ")  // Remove HTML tags
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&apos;", "'")
            .replace(Regex("\\s+"), " ")  // Normalize whitespace
            .trim()
        
        return text
    }
}
