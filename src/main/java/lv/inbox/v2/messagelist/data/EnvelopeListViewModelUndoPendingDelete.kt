package lv.inbox.v2.messagelist.data

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore

/**
 * Undo a pending delete: restore the envelope to the local DB, cancel the pending
 * delete and clear its delete suppression.
 * Reads the envelope's account from `envelope.account`; the active account is only a fallback.
 */
internal suspend fun EnvelopeListViewModel.undoPendingDeleteJob(envelope: EnvelopeModel) {
    // Prefer envelope.account; fall back to the current active account only if the field
    // isn't populated.
    val accountName = envelope.account
        ?: accountManagerSingleton.getActiveAccountOrNull()?.name
        ?: ""
    // Restore, cancel and suppression clear all use the same account, folder and msguid, so all
    // three address the same envelope.
    envelopeInteractor.restoreEnvelopeToLocalDb(envelope)
    envelopeInteractor.cancelPendingDelete(accountName, envelope.folder, envelope.msguid)
    // Clear the delete suppression for this envelope.
    DeleteSuppressionStore.clear(accountName, envelope.folder, envelope.msguid)
}
