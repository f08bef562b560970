package lv.inbox.v2.folders.data

import kotlinx.coroutines.runBlocking
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.folderlist.model.FolderModel

/**
 * The stored folder list (the folders table of MailAppDatabase) for the sync adapter, which runs
 * on its own thread and so may block.
 */
class FolderRepository(private val folderDao: FolderDao) {

    fun javaUnreadCountFor(accountName: String, folderFullName: String): Int = runBlocking {
        folderDao.getFolderList(accountName).firstOrNull { it.fullname == folderFullName }?.unread?.toInt() ?: 0
    }

    suspend fun replaceFolders(accountName: String, folders: List<FolderModel>) {
        folderDao.deleteFoldersByAccount(accountName)
        folderDao.insertFolderList(folders)
    }

    suspend fun updateFolder(folder: FolderModel) = folderDao.updateFolder(folder)
}
