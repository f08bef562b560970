/*
 * Either home, or a message given as envelope JSON, action code and nullable time.
 */
package lv.inbox.v2.push

sealed interface PushOpenResult {
    object OpenHome : PushOpenResult
    data class OpenMessage(
        val envelopeJson: String,
        val action: Int,
        val time: String?
    ) : PushOpenResult
}
