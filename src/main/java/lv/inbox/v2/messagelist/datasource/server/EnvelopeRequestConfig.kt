/*
 * Builds mailbox endpoint URLs by putting account and folder names into path templates under a v1
 * or v2 base, then passing each result through AppConfig.url. Names are inserted as given, with no
 * escaping here.
 */
package lv.inbox.v2.messagelist.datasource.server

import lv.inbox.v2.AppConfig

object EnvelopeRequestConfig {

  private const val BASE_URL = "https://api.mailservice.example"
  private const val BASE_URL_V2 = "https://api.mailservice.example/v2"
  /**
   * Builds the same path as uidsByFolder.
   */
  fun messagesByMsgUIDs(accountName: String, folderName: String) =
      AppConfig.url("$BASE_URL/mailbox/$accountName/folders/$folderName/msguids")

  /**
   * Uses the v2 base, so account a and folder INBOX give /v2/mailbox/a/folders/INBOX/messages,
   * which differs from the path updateMessageFlags builds.
   */
  fun messageSearchByQuery(accountName: String, folderName: String) =
    AppConfig.url("$BASE_URL_V2/mailbox/$accountName/folders/$folderName/messages")

  fun uidsByFolder(accountName: String, folderName: String) =
      AppConfig.url("$BASE_URL/mailbox/$accountName/folders/$folderName/msguids")

  fun qsync(accountName: String, folderName: String) =
      AppConfig.url("$BASE_URL/mailbox/$accountName/folders/$folderName/_qsync")

  fun updateMessageFlags(accountName: String, folderName: String) =
      AppConfig.url("$BASE_URL/mailbox/$accountName/folders/$folderName/messages")

  fun moveMessages(accountName: String, folderName: String) =
      AppConfig.url("$BASE_URL/mailbox/$accountName/folders/$folderName/messages/_move")

  fun advancedSearch(accountName: String) =
    AppConfig.url("$BASE_URL_V2/mailbox/$accountName/search")
}
