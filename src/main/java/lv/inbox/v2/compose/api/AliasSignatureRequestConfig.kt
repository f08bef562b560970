/*
 * Gives the fixed absolute URLs that AliasSignatureServiceImpl requests for each endpoint.
 */
package lv.inbox.v2.compose.api

object AliasSignatureRequestConfig {

    fun readAlias() = "https://login.inbox.lv/api/pub/user/identities"

    fun read() = "https://login.inbox.lv/api/1/user/identity/identity"

    /**
     * The id is written in decimal, so 7 gives .../signatures/7.
     */
    fun signatureById(signatureId: Int) = "https://login.inbox.lv/api/pub/user/signatures/$signatureId"

}
