/*
 * Serializable alias settings: a default_identity number and an optional identities array.
 */
package lv.inbox.v2.compose.model

import kotlinx.serialization.Serializable

@Serializable
data class Alias(val default_identity: Int = 0, val identities: Array<Identity>? = null) {
    /**
     * Arrays compare by reference in generated data class equality, so equals and hashCode compare
     * array contents; two null arrays count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Alias) return false

        if (default_identity != other.default_identity) return false
        if (!identities.contentEquals(other.identities)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = default_identity
        result = 31 * result + identities.contentHashCode()
        return result
    }
}
