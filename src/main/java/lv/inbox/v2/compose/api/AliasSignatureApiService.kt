package lv.inbox.v2.compose.api

import lv.inbox.v2.compose.model.Alias
import lv.inbox.v2.compose.model.Identity
import lv.inbox.v2.compose.model.Signature
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The login service's identity and signature calls (AliasSignatureRequestConfig names the same
 * paths for the Ktor client).
 */
interface AliasSignatureApiService {

    @GET("/api/pub/user/identities")
    suspend fun readAlias(): Alias

    @GET("/api/1/user/identity/identity")
    suspend fun read(): Identity

    @GET("/api/pub/user/signatures/{id}")
    suspend fun signatureById(@Path("id") signatureId: Int): Signature
}
