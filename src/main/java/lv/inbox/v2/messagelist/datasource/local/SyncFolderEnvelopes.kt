package lv.inbox.v2.messagelist.datasource.local

import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Sync local envelopes with server.
 * - Full rebuild when FolderState is missing OR stored UIDs exist while no envelopes were emitted
 * - Otherwise QSYNC
 */
internal suspend fun EnvelopeRepository.syncFolderEnvelopes(
    folderName: String,
    accountName: String,
    firstEmit: List<EnvelopeModel>
): List<EnvelopeModel> {
    val folderState = folderStateDao.getFolderState(folderName, accountName)

    // With a known folder, an empty first emit but stored UIDs means local envelopes are missing;
    // one UID row is enough to tell.
    val localEnvelopesMissing = if (folderState != null && firstEmit.isEmpty()) {
        msgUIDSetDao.getMsgUidSetByLimit(1, folderName, 0, accountName).isNotEmpty()
    } else false

    val needFullRebuild = folderState == null || localEnvelopesMissing

    if (needFullRebuild) {
        return rebuildFolderFromServer(folderName, accountName)
    }

    // Reached only when folderState is non-null, so its stored modseq and uidvalidity drive the
    // delta.
    val deltaModel = envelopeService.qsync(accountName, folderName, folderState.highestmodseq, folderState.uidvalidity)

    return handleFolderDelta(folderName, accountName, deltaModel)
}
