package lv.inbox.v2.message.ui

/**
 * Holds the body tag attributes and the inner HTML of an email body.
 */
internal data class PreparedEmailBody(
    val bodyAttributes: String,
    val innerHtml: String
)
