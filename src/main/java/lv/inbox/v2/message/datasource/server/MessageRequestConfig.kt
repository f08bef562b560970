/*
 * Builds the endpoint URL strings for requests about one message, passing each through
 * AppConfig.url. Account, folder and UID are inserted into the path as given, with no encoding
 * here, so any escaping has to happen in the caller.
 */
package lv.inbox.v2.message.datasource.server

import lv.inbox.v2.AppConfig

object MessageRequestConfig {

    fun getMessageFromServer(accountName: String, folderName: String, msgUid: Long): String =
        AppConfig.url("https://api.mailhost.example/v2/mailbox/${accountName}/folders/${folderName}/messages/${msgUid}")

    fun sendMessage(): String = AppConfig.url("https://api.mailhost.example/message/send")
    /**
     * The default folder "INBOX%2Fdraft" is already percent-encoded, with the slash written as %2F
     * so the name stays a single path segment.
     */
    fun saveDraft(accountName: String, saveFolder: String = "INBOX%2Fdraft"): String = AppConfig.url("https://api.mailhost.example/mailbox/${accountName}/folders/${saveFolder}/messages")
    fun reportSpam(accountName: String, folderName: String, msgUid: Long): String =
        AppConfig.url("https://api.mailhost.example/v2/mailbox/${accountName}/folders/${folderName}/messages/${msgUid}/report")
    fun blockSender(accountName: String, folderName: String, msgUid: Long): String =
        AppConfig.url("https://api.mailhost.example/v2/mailbox/${accountName}/folders/${folderName}/messages/${msgUid}/blockSender")
    fun notSpam(accountName: String, folderName: String, msgUid: Long): String =
        AppConfig.url("https://api.mailhost.example/v2/mailbox/${accountName}/folders/${folderName}/messages/${msgUid}/notSpam")
    fun messageEml(accountName: String, folderName: String, msgUid: Long): String =
        AppConfig.url("https://api.mailhost.example/mailbox/${accountName}/folders/${folderName}/messages/${msgUid}/raw")
}
