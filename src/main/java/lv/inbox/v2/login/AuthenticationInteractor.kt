/*
 * Wraps the repository's login, mailbox-info and logout calls as cold flows of DataState for a
 * caller to collect. Each flow emits a loading state, then one data state per value the repository
 * flow yields, and turns any exception into one error state with its message. Each collection
 * repeats the repository call.
 */
package lv.inbox.v2.login

import android.accounts.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import lv.inbox.v2.login.model.MailboxInfo
import lv.inbox.v2.messagelist.util.DataState

class AuthenticationInteractor(
    private val loginRepository: LoginRepository
) {
    fun execute(
        data: Map<String, String>, cookies: String
    ): Flow<DataState<Account>> = flow {
        emit(DataState.loading())
        try {
            loginRepository.loginUser(data, cookies).collect {
                emit(DataState.data(null, it))
            }
        } catch (e: Exception) {
            // A null exception message becomes the text "null" through toString.
            emit(DataState.error<Account>(e.message.toString()))
        }
    }

    fun getMailBoxInfo() = flow<DataState<MailboxInfo>> {
        emit(DataState.loading())
        try {
            loginRepository.getMailBoxInfo().collect {
                emit(DataState.data(null, it))
            }
        } catch (e: Exception) {
            emit(DataState.error<MailboxInfo>(e.message.toString()))
        }
    }.flowOn(Dispatchers.IO)

    fun logoutUser(
        deviceId: String,
        account: Account
    ) =
        flow<DataState<Boolean>> {
            emit(DataState.loading())
            try {
                loginRepository.logoutUser(deviceId, account).collect {
                    emit(DataState.data(null, it))
                }
            } catch (e: Exception) {
                emit(DataState.error<Boolean>(e.message.toString()))
            }
        }


}
