package lv.inbox.v2.messagelist.datasource.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import lv.inbox.v2.messagelist.model.Envelope

/**
 * Msg uids of the folder's stored envelopes that are not seen. Flags are stored as the server
 * sends them, where "unseen" is the absence of SEEN, so the rows are read from the cache and
 * filtered by their flag bits.
 */
internal fun getAllFolderUnreadMessagesFlow(
    folderFullName: String,
    repository: EnvelopeRepository,
    accountName: String,
): Flow<List<Long>> = flow {
    val envelopes = repository.envelopeDao.getEnvelopes(Int.MAX_VALUE, 0, folderFullName, accountName)
    emit(
        envelopes
            .filter { Envelope.stringFlagToBitFlag(it.flags) and Envelope.BIT_FLAG_SEEN == 0 }
            .map { it.msguid }
    )
}
