package lv.inbox.v2.messagelist.datasource.local

import lv.inbox.v2.messagelist.model.MultipleMessageUpdate

/**
 * A null update throws NullPointerException before any server call is made.
 */
internal suspend fun EnvelopeRepository.updateMessagesFlagOnServer(
    update: MultipleMessageUpdate?,
    accountName: String,
    folderName: String,
) {
    // Async call to change message flag on the Server side
    envelopeService.updateMessagesFlag(accountName, folderName, update!!)
}
