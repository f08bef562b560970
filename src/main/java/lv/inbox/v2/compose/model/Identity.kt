/*
 * Serializable sender identity whose fields all default to null or zero, with helpers that read
 * the signature-order flag and test for emptiness.
 */
package lv.inbox.v2.compose.model

import kotlinx.serialization.Serializable

@Serializable
data class Identity(
    val id: String? = null,
    val fullname: String? = null,
    val fromemail: String? = null,
    val replyto_addr: String? = null,
    val signature: String? = null,
    val sig_dashes: String? = null,
    private val sig_first: String? = null,
    val from_addr: String? = null,
    val save_sent_mail: String? = null,
    val sent_mail_folder: String? = null,
    val private_key: String? = null,
    val private_key_type: String? = null,
    val sig_on_reply: Int = 0,
    val signature_id: String? = null,
    val scope: String? = null,
) {
    /**
     * True when the flag is absent or exactly "0"; any other value gives false.
     */
    val isSigFirst: Boolean get() = sig_first == null || sig_first == "0"

    /**
     * Checks only signature and fullname, so an identity with just an email still counts as empty.
     */
    fun isEmpty(): Boolean = signature == null && fullname == null

    override fun toString(): String = "sig=$signature, fullname=$fullname, sig_first=$sig_first"
}
