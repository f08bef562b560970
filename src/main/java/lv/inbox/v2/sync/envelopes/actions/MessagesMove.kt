/*
 * Serializable pairing of a msguids array with a target folder, compared by array content.
 */
package lv.inbox.v2.sync.envelopes.actions

import kotlinx.serialization.Serializable

@Serializable
data class MessagesMove(
    val msguids: Array<Long>,
    val toFolder: String
) {

    /**
     * Data-class equality would compare the arrays by reference, so this compares msguids element
     * by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessagesMove

        if (!msguids.contentEquals(other.msguids)) return false
        if (toFolder != other.toFolder) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing array contents keeps this consistent with equals: two separate [1, 2] arrays
        // hash alike.
        var result = msguids.contentHashCode()
        result = 31 * result + toFolder.hashCode()
        return result
    }
}
