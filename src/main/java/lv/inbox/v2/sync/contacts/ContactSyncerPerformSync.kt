/*
 * Runs one contact sync under a lock file and picks initial or incremental sync from the sequence
 * id; the finally block removes the lock even when the sync throws.
 */
package lv.inbox.v2.sync.contacts

import lv.inbox.v2.rest.UserAuthentication

suspend fun ContactSyncer.runPerformSync(userAuthentication: UserAuthentication) {
    if (inProgress()) {
        log.i("Already running sync, skipping")
        return
    }

    // A failure to create the lock is only logged, so the sync still goes ahead.
    try {
        lockFile.createNewFile()
        lockFile.setLastModified(System.currentTimeMillis())
    } catch (e: Exception) {
        log.e(e, "Failed to create lock file")
    }

    try {
        val seqId = this@runPerformSync.getSeqId()

        log.i("performSync: $account, seqId=$seqId")
        // Only a negative seqId takes the initial path.
        if (seqId < 0) {
            log.i("performInitialSync: $account")
            performInitialSync(userAuthentication)
        } else {
            log.i("performIncrementalSync: $account")
            performIncrementalSync()
        }
        log.i("performSync: $account done")
    } finally {
        lockFile.delete()
    }
}
