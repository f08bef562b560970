package lv.inbox.v2.folderlist.datasource.server

import lv.inbox.v2.AppConfig

object FolderRequestConfig {
    fun getFolderListUrl(accountName: String) = AppConfig.url("https://mapi.mailhost.example/mailbox/$accountName/folders")
    /**
     * New folders always go under INBOX; %2F keeps the slash inside one path segment, but
     * newFolderName is inserted unencoded.
     */
    fun createFolder(accountName: String, newFolderName: String) = AppConfig.url("https://mapi.mailhost.example/mailbox/$accountName/folders/INBOX%2F$newFolderName")
    /**
     * Shares its URL with turnOffNotificationToFolder; only the HTTP method tells them apart.
     */
    fun getFolderNotificationStatus(deviceId : String) = AppConfig.url("https://mapi.mailhost.example/tokens/blacklist/devices/$deviceId")
    fun turnOffNotificationToFolder(deviceId : String) = AppConfig.url("https://mapi.mailhost.example/tokens/blacklist/devices/$deviceId")
    /**
     * folderFullName is inserted raw, so a slash in it adds a path segment.
     */
    fun turnOnNotificationToFolder(deviceId : String, folderFullName : String) = AppConfig.url("https://mapi.mailhost.example/tokens/blacklist/devices/$deviceId/$folderFullName")
    /**
     * Only this endpoint uses the v2 prefix.
     */
    fun purgeFolder(accountName: String, folderFullName : String) = AppConfig.url("https://mapi.mailhost.example/v2/mailbox/$accountName/folders/$folderFullName/purge")
    fun renameFolder(accountName: String, oldFolderFullName : String) =
        AppConfig.url("https://mapi.mailhost.example/mailbox/${accountName}/folders/$oldFolderFullName")
    fun deleteFolder(accountName: String, folderFullName : String) = AppConfig.url("https://mapi.mailhost.example/mailbox/$accountName/folders/${folderFullName}")
    fun getFolderInfo(accountName: String, folderFullName : String) = AppConfig.url("https://mapi.mailhost.example/mailbox/${accountName}/folders/${folderFullName}")
    fun clearRecent(accountName: String, folderFullName: String) = AppConfig.url("https://mapi.mailhost.example/mailbox/${accountName}/folders/${folderFullName}/_recent")
}
