package lv.inbox.v2.messagelist.datasource.local

import lv.inbox.v2.messagelist.model.EnvelopeServerResponseModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRequest

/**
 * Fetches envelope metadata from the server for the provided
 * [filteredMsgUids] list.
 */
internal suspend fun EnvelopeRepository.fetchRemoteEnvelopeData(
    accountName: String,
    folderName: String,
    filteredMsgUids: List<Long>
): EnvelopeServerResponseModel {

    // The second argument is always true here; an empty filteredMsgUids list is still sent to the
    // server.
    val request = MsgUIDSetRequest(filteredMsgUids, true)
    return envelopeService.getFullEnvelopeList(accountName, folderName, request)
}
