package lv.inbox.mailapp.rest.model

/**
 * An address-book entry: its id (the server's or the device's, null for an address typed in), its
 * name, its e-mail address and a fourth value (the avatar for the compose screen's chips, the
 * starred flag for the device's contacts).
 */
data class Contact(
    val id: String?,
    val name: String?,
    val email: String,
    val avatar: String?,
) {
    /**
     * An entry without an id.
     */
    constructor(name: String?, email: String, avatar: String?) : this(null, name, email, avatar)
}
