package lv.inbox.v2.rest

import lv.inbox.v2.messagelist.banner.AdsBanner
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The ad server's banner slots (the call BannerServiceImpl makes with Ktor).
 */
interface AdsBannerService {

    @GET("/emiter/bx_appl.js")
    suspend fun banner(
        @Query("id") id: String,
        @Query("consumer") consumer: String,
        @Query("lang") lang: String,
        @Query("age") age: String,
        @Query("gender") gender: String,
        @Query("uid") uid: String,
        @Query("did") did: String,
        @Query("g") g: String
    ): AdsBanner
}
