package lv.inbox.v2.messagelist.datasource.local

import lv.inbox.v2.messagelist.model.EnvelopeServerResponseModel

/**
 * One page of the server's search by query in the folder of the active account.
 */
internal suspend fun remoteSearchedData(
    repository: EnvelopeRepository,
    folderName: String,
    limit: Int,
    offset: Int,
    query: String,
): EnvelopeServerResponseModel =
    repository.envelopeService.messageSearchByQuery(folderName, limit, offset, query)
