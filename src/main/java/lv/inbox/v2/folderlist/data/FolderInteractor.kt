package lv.inbox.v2.folderlist.data

import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import lv.inbox.v2.folderlist.datasource.local.FolderRepository
import lv.inbox.v2.folderlist.model.AccountWithRecent
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.util.DataState

/**
 * Wraps the repository's flows in DataState: loading first, then each result, or one error whose
 * message is the exception's. Calls without an account name act for the active account.
 */
class FolderInteractor(
    private val folderRepository: FolderRepository,
    private val accountManagerSingleton: AccountManagerSingleton,
) {

    /**
     * Throws when no account is active; inside the flows below that becomes an error state.
     */
    private fun activeAccountName(): String =
        accountManagerSingleton.getActiveAccountOrNull()?.name
            ?: throw IllegalStateException("No active account")

    private fun <T> dataStates(source: () -> Flow<T>): Flow<DataState<T>> = flow {
        emit(DataState.loading())
        try {
            source().collect {
                emit(DataState.data(message = null, data = it))
            }
        } catch (ex: Exception) {
            emit(DataState.error<T>(ex.message ?: ex.toString()))
        }
    }.flowOn(Dispatchers.IO)

    fun getLocalFolders(): Flow<DataState<List<FolderModel>>> =
        dataStates { folderRepository.getLocalFolders(activeAccountName()) }

    fun updateFolder(folderName: String): Flow<DataState<List<FolderModel>>> =
        dataStates { folderRepository.refreshAndObserve(activeAccountName(), folderName) }

    fun execute(accountName: String): Flow<DataState<List<FolderModel>>> =
        dataStates { folderRepository.getFolderList(accountName) }

    fun createFolder(newFolderName: String): Flow<DataState<List<FolderModel>>> =
        dataStates { folderRepository.createFolder(activeAccountName(), newFolderName) }

    fun getAllFoldersRecents(): Flow<DataState<List<AccountWithRecent>>> =
        dataStates { folderRepository.getAllFoldersRecents() }

    fun turnOnNotificationToFolder(folderName: String): Flow<DataState<HttpResponse>> =
        dataStates { folderRepository.turnOnNotificationToFolder(folderName) }

    fun turnOffNotificationToFolder(folderName: String): Flow<DataState<HttpResponse>> =
        dataStates { folderRepository.turnOffNotificationToFolder(folderName) }

    fun purgeFolder(folderFullName: String): Flow<DataState<HttpResponse>> =
        dataStates { folderRepository.purgeFolder(folderFullName) }

    fun deleteFolder(folderFullName: String): Flow<DataState<HttpResponse>> =
        dataStates { folderRepository.deleteFolder(folderFullName) }

    fun renameFolder(oldFolderFullName: String, newFolderName: String): Flow<DataState<HttpResponse>> =
        dataStates { folderRepository.renameFolder(oldFolderFullName, newFolderName) }

    /**
     * Each account is refreshed with its own stored token; an account without one is skipped.
     * The repository logs and swallows a failed account, so the others still run.
     */
    suspend fun refreshFoldersForAllAccounts() {
        accountManagerSingleton.getAccounts().forEach { account ->
            accountManagerSingleton.getAuthTokenForAccount(account)?.let { token ->
                folderRepository.refreshFoldersForAccount(account.name, token)
            }
        }
    }

    /**
     * Does nothing when no account is active.
     */
    suspend fun clearRecentForFolder(folderFullName: String) {
        val account = accountManagerSingleton.getActiveAccountOrNull() ?: return
        folderRepository.clearRecentForFolder(account.name, folderFullName)
    }
}
