package lv.inbox.v2.folders.data

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.rest.model.Folder
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.rest.ServiceBuilder

/**
 * Stores the folders the sync adapter fetched with MailApiService. Both models read the same
 * server JSON, so a folder is carried over through that JSON.
 */
class FolderSync(
    private val serviceBuilderFactory: ServiceBuilder.Factory,
    private val folderRepository: FolderRepository,
    private val accountManager: AccountManager,
) {
    private val gson = Gson()

    fun onFolderListUpdatedBlocking(context: Context, account: Account, folders: List<Folder>) = runBlocking {
        folderRepository.replaceFolders(account.name, folders.map { toModel(account, it) })
    }

    fun onSingleFolderUpdatedBlocking(account: Account, folder: Folder) = runBlocking {
        folderRepository.updateFolder(toModel(account, folder))
    }

    private fun toModel(account: Account, folder: Folder): FolderModel =
        gson.fromJson(gson.toJson(folder), FolderModel::class.java).also { it.account = account.name }
}
