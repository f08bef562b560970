/*
 * Declares the suspend calls the message list makes to the mail server: envelope fetch by UID set,
 * folder UID listing, delta sync, searches, flag updates, moves and deletes. Every call must run
 * inside a coroutine.
 */
package lv.inbox.v2.messagelist.datasource.server

import lv.inbox.v2.labels.data.LabelAdvancedSearchSerializable
import lv.inbox.v2.messagelist.model.EnvelopeServerResponseModel
import lv.inbox.v2.messagelist.model.FolderDeltaModel
import lv.inbox.v2.messagelist.model.MsgUIDSetApiModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRequest
import lv.inbox.v2.messagelist.model.MultipleMessageUpdate
import lv.inbox.v2.sync.envelopes.actions.MessagesMove

interface EnvelopeService {

  suspend fun getFullEnvelopeList(
    accountName: String,
    folderName: String,
    msguidList: MsgUIDSetRequest
  ): EnvelopeServerResponseModel

  suspend fun uidsByFolder(accountName: String, folderName: String): MsgUIDSetApiModel

  /**
   * Unlike the other folder calls, this one takes no accountName and pages results by limit and
   * offset.
   */
  suspend fun messageSearchByQuery(
    folderName: String,
    limit: Int,
    offset: Int,
    query: String,
  ): EnvelopeServerResponseModel

  /**
   * Takes the folder's highestmodseq and uidvalidity and returns the changes as a
   * FolderDeltaModel.
   */
  suspend fun qsync(
    accountName: String,
    folderName: String,
    highestmodseq: Long,
    uidvalidity: Long
  ): FolderDeltaModel

  suspend fun updateMessagesFlag(
    accountName: String,
    folderName: String,
    multipleMessageUpdate: MultipleMessageUpdate,
  )

  /**
   * Move and delete report their outcome as a Result rather than a model, so callers check for
   * success themselves.
   */
  suspend fun moveMessages(
    accountName: String,
    folderName: String,
    messageMove: MessagesMove
  ): Result<String>

  suspend fun deleteMessages(
    accountName: String,
    folderName: String,
    msgUids: String
  ): Result<String>

  /**
   * Subject, from and to default to null, so callers pass only the filters they need.
   */
  suspend fun importantSearch(
    limit: Int,
    folder: String,
    subject: String? = null,
    from: String? = null,
    to: String? = null
  ): EnvelopeServerResponseModel

  suspend fun advancedSearch(
    userLabel: LabelAdvancedSearchSerializable,
    subject: String? = null
  ): EnvelopeServerResponseModel
}
