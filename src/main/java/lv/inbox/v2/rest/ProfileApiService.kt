package lv.inbox.v2.rest

import lv.inbox.mailapp.dal.profile.AccountProfile
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The device owner's own card, sent with each contacts sync.
 */
interface ProfileApiService {
    @POST("/profiles")
    suspend fun update(@Body profile: AccountProfile.ProfileData)
}
