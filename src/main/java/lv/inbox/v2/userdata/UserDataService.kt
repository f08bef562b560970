/*
 * Defines two suspending calls: fetching parsed user data with an account's name and token, and
 * uploading an avatar, which returns the raw response.
 */
package lv.inbox.v2.userdata

import io.ktor.client.statement.HttpResponse
import lv.inbox.v2.rest.UserDataApiService.Companion.AvatarUpload
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData

interface UserDataService {
    suspend fun getUserDataForAccount(
        accountName: String,
        authToken: String
    ): UserData

    suspend fun uploadAvatar(avatarImage: AvatarUpload): HttpResponse
}
