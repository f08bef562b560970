/*
 * Suspend contract for fetching alias, identity and signature data; AliasSignatureServiceImpl
 * implements it.
 */
package lv.inbox.v2.compose.api

import lv.inbox.v2.compose.model.Alias
import lv.inbox.v2.compose.model.Identity
import lv.inbox.v2.compose.model.Signature

interface AliasSignatureService {

    suspend fun readAlias(): Alias

    suspend fun read(): Identity

    suspend fun signatureById(signatureId: Int): Signature

}
