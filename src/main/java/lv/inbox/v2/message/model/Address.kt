package lv.inbox.v2.message.model

import kotlinx.serialization.Serializable
import org.apache.james.mime4j.codec.EncoderUtil

@Serializable
open class Address(val address: String, val personal: String? = null) : java.io.Serializable {
    /**
     * A null or empty personal yields the bare address; otherwise the display name is
     * header-encoded.
     */
    fun toEncodedString(): String {
        if (personal.isNullOrEmpty()) {
            return address;
        }
        return EncoderUtil.encodeAddressDisplayName(personal) + " <" + address + ">"
    }

    /**
     * The display name as it reads, not header-encoded; quoted where it holds a character that
     * address headers reserve. A null or empty personal yields the bare address.
     */
    fun toUnicodeString(): String {
        if (personal.isNullOrEmpty()) {
            return address
        }
        val name = if (personal.any { it in "()<>@,;:\\\".[]" }) {
            "\"" + personal.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
        } else {
            personal
        }
        return "$name <$address>"
    }
}
