package lv.inbox.v2.folderlist.datasource.server

import io.ktor.client.statement.HttpResponse
import java.io.IOException
import java.io.UnsupportedEncodingException
import kotlin.jvm.Throws
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.folderlist.model.FolderNotificationsBlackList

interface FolderService {
    suspend fun getFolderList(accountName: String, invalidateCache: Boolean): List<FolderModel>
    /**
     * Lets Java callers catch the checked IOException; Kotlin callers are not forced to.
     */
    @Throws(IOException::class)
    suspend fun getFolderListWithToken(accountName: String, authToken : String) : List<FolderModel>
    suspend fun getFolderNotificationStatus(deviceId : String): FolderNotificationsBlackList
    /**
     * These take only a folder name, so account and device come from the implementation's own
     * state.
     */
    suspend fun turnOnNotificationToFolder(folderName : String): HttpResponse
    suspend fun turnOffNotificationToFolder(folderName: String): HttpResponse
    suspend fun purgeFolder(folderName : String): HttpResponse
    suspend fun folderInfo(accountName: String, folderFullName : String): FolderModel
    suspend fun renameFolder(folderOldName : String, newFolderName : String): HttpResponse
    suspend fun deleteFolder(folderFullName : String): HttpResponse
    /**
     * Reports success as a Boolean rather than returning the raw response.
     */
    suspend fun createFolder(newFolderName : String): Boolean
    @Throws(UnsupportedEncodingException::class)
    suspend fun clearRecent(accountName: String, folderFullName: String): Boolean
}
