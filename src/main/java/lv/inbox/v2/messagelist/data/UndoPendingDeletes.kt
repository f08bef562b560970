/*
 * Restores a batch of undone deletions by writing each envelope snapshot back to the local
 * database, cancelling its pending delete and clearing its delete suppression entry. Several
 * deletions are cancelled with one bulk call before the loop, and a single one is cancelled inside
 * it.
 */
package lv.inbox.v2.messagelist.data

import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore

internal suspend fun EnvelopeListViewModel.undoPendingDeletes(deletions: List<UndoableDeletion>) {
    // The first deletion supplies the account and folder for the whole batch, and first() throws
    // on an empty list.
    val representative = deletions.first().envelope
    // With no account on the snapshot, the active account's name is used, or an empty string if
    // there is none.
    val accountName = representative.account ?: accountManagerSingleton.getActiveAccountOrNull()?.name.orEmpty()
    val folder = representative.folder
    val uids = deletions.map { it.envelope.msguid }

    if (deletions.size > 1) {
        envelopeInteractor.cancelPendingBulkDelete(
            accountName,
            folder,
            uids,
        )
    }

    for (snapshot in deletions.map { it.envelope }) {
        envelopeInteractor.restoreEnvelopeToLocalDb(snapshot)
        if (deletions.size == 1) {
            envelopeInteractor.cancelPendingDelete(
                accountName,
                snapshot.folder,
                snapshot.msguid,
            )
        }
        DeleteSuppressionStore.clear(
            accountName,
            snapshot.folder,
            snapshot.msguid,
        )
    }
}
