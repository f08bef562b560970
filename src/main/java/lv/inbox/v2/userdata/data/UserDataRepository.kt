/*
 * Wraps the two UserDataService calls in cold flows. Each returned Flow calls the service only
 * when it is collected, and again on every new collection. Each collection emits that single
 * result and then completes.
 */
package lv.inbox.v2.userdata.data

import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.userdata.UserDataService

class UserDataRepository(private val userDataService: UserDataService) {

    fun getUserDataForAccount(
        accountName: String, authToken: String
    ): Flow<UserDataApiService.Companion.UserData> {
        return flow {
            // If the service call throws, the exception reaches the collector and nothing is
            // emitted.
            emit(userDataService.getUserDataForAccount(accountName, authToken))
        }
    }

    fun uploadAvatar(userAvatarUpload: UserDataApiService.Companion.AvatarUpload): Flow<HttpResponse?> {
        return flow {
            emit(userDataService.uploadAvatar(userAvatarUpload))
        }
    }
}
