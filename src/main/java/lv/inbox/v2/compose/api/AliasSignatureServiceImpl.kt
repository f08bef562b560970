/*
 * Implements AliasSignatureService with a Ktor HttpClient. Each method takes a URL from
 * AliasSignatureRequestConfig, sends a GET and decodes the response body into the declared return
 * type. The URL is built only when AccountManagerSingleton reports an active account; otherwise it
 * stays null.
 */
package lv.inbox.v2.compose.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url

import javax.inject.Named

import lv.inbox.v2.compose.model.Alias
import lv.inbox.v2.compose.model.Identity
import lv.inbox.v2.compose.model.Signature
import lv.inbox.v2.login.AccountManagerSingleton

class AliasSignatureServiceImpl(
    @Named("defaultHttpClient") private val httpClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton,
): AliasSignatureService {

    override suspend fun readAlias(): Alias {
        val url: String? = accountManagerSingleton.activeAccountOrNull?.let {
            AliasSignatureRequestConfig.readAlias()
        }

        // With no active account this throws NullPointerException before any request is sent;
        // after it, url is smart-cast to String.
        url!!

        return httpClient.get { url(url) }
            .body()
    }

    override suspend fun read(): Identity {
        val url: String? = accountManagerSingleton.activeAccountOrNull?.let {
            AliasSignatureRequestConfig.read()
        }

        url!!

        return httpClient.get { url(url) }
            .body()
    }

    override suspend fun signatureById(signatureId: Int): Signature {
        val url: String? = accountManagerSingleton.activeAccountOrNull?.let {
            AliasSignatureRequestConfig.signatureById(signatureId)
        }

        url!!

        return httpClient.get { url(url) }
            .body()
    }
}
