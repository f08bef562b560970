/*
 * Keeps, in process memory only, message UIDs per account and folder that count as suppressed
 * until an expiry time. suppress sets or overwrites each UID's expiry, clear drops one UID early,
 * and getSuppressedMsgUids returns the UIDs not yet expired while pruning the rest. A folder map
 * that becomes empty is removed from the outer map.
 */
package lv.inbox.v2.sync.envelopes

import java.util.concurrent.ConcurrentHashMap

object DeleteSuppressionStore {
    /**
     * The outer key comes from key(), and each inner map goes from message UID to expiry time in
     * epoch milliseconds.
     */
    private val suppressions = ConcurrentHashMap<String, ConcurrentHashMap<Long, Long>>()

    private fun key(accountName: String, folderName: String): String = "$accountName|$folderName"

    fun suppress(accountName: String, folderName: String, msgUids: Collection<Long>, suppressForMs: Long) {
        if (msgUids.isEmpty()) return

        // Negative durations clamp to zero, so 5000 ms suppresses until the current time plus 5000.
        val expiresAt = System.currentTimeMillis() + suppressForMs.coerceAtLeast(0L)
        val storeKey = key(accountName, folderName)
        // compute makes creating and filling the folder map atomic against clear or pruning
        // removing it. A UID that is already present takes the new expiry, even if that is
        // earlier.
        suppressions.compute(storeKey) { _, existing ->
            (existing ?: ConcurrentHashMap()).also { folderSuppressions ->
                msgUids.forEach { uid ->
                    folderSuppressions[uid] = expiresAt
                }
            }
        }
    }

    fun clear(accountName: String, folderName: String, msgUid: Long) {
        val storeKey = key(accountName, folderName)
        suppressions.computeIfPresent(storeKey) { _, folderSuppressions ->
            folderSuppressions.remove(msgUid)
            if (folderSuppressions.isEmpty()) null else folderSuppressions
        }
    }

    fun getSuppressedMsgUids(accountName: String, folderName: String): Set<Long> {
        val now = System.currentTimeMillis()
        val storeKey = key(accountName, folderName)
        val folderSuppressions = suppressions[storeKey] ?: return emptySet()

        // Entries whose expiry time has passed are no longer suppressed and get pruned.
        val active = folderSuppressions.filterValues { it > now }.keys
        // An expiry equal to now counts as expired, and the returned set is a copy unaffected by
        // this pruning.
        if (active.isEmpty()) {
            suppressions.computeIfPresent(storeKey) { _, current ->
                current.entries.removeIf { (_, expiresAt) -> expiresAt <= now }
                if (current.isEmpty()) null else current
            }
        } else {
            folderSuppressions.entries.removeIf { (_, expiresAt) -> expiresAt <= now }
        }
        return active
    }
}
