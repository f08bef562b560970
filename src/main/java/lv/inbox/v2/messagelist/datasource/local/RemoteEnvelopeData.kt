/*
 * Fetches full envelopes for one account and folder from the envelope service, requesting the UIDs
 * held in the given reference.
 */
package lv.inbox.v2.messagelist.datasource.local

import kotlin.jvm.internal.Ref

import lv.inbox.v2.messagelist.model.EnvelopeServerResponseModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRequest

internal suspend fun EnvelopeRepository.remoteEnvelopeData(
    accountName: String,
    folderName: String,
    filteredMsgUIDSet: Ref.ObjectRef<List<Long>>
): EnvelopeServerResponseModel {
    // The reference's list is read once, when the request is built.
    val msgUIDSetRequest = MsgUIDSetRequest(filteredMsgUIDSet.element, true)
    return envelopeService.getFullEnvelopeList(accountName, folderName, msgUIDSetRequest)
}
