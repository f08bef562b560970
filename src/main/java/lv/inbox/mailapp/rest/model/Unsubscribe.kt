package lv.inbox.mailapp.rest.model

/**
 * The answer to an unsubscribe request: its status, and a link to open when the sender only
 * takes unsubscribes on its own page.
 */
data class Unsubscribe(val status: String? = null, val url: String? = null)
