/*
 * Sends purchase details to the server as a URL-encoded form through Ktor's submitForm, with all
 * seven arguments added as string fields. The endpoint is set only while the account manager
 * reports an active account, and the HTTP client comes from the named purchase binding.
 */
package lv.inbox.v2.subscription.service

import android.util.Log

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.http.parameters

import javax.inject.Named

import lv.inbox.v2.login.AccountManagerSingleton

class PurchaseServiceImpl(
    @Named("purchaseHttpClient") private val httpClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton,
) : PurchaseService {

    override suspend fun sendPurchaseInfoToServerSide(
        purchaseToken: String,
        packageName: String,
        subscriptionId: String,
        user: String,
        domain: String,
        domainId: Long,
        language: String
    ): HttpResponse {
        // With no active account, url stays null and the non-null assertion below throws before
        // any request is made.
        val url = if (accountManagerSingleton.getActiveAccountOrNull() != null) {
            "https://purchase.webmail.example/api/google/create"
        } else {
            null
        }

        Log.d("InApp", "Sending purchase to server: url=$url, user='$user', domain='$domain', domainId=$domainId")

        return httpClient.submitForm(
            url!!,
            formParameters = parameters {
                append("purchaseToken", purchaseToken)
                append("packageName", packageName)
                append("subscriptionId", subscriptionId)
                append("user", user)
                append("domain", domain)
                // Form values are strings, so the Long id is sent in decimal, e.g. 42 becomes
                // "42".
                append("domainId", domainId.toString())
                append("language", language)
            },
        )
    }

}
