/*
 * Sends the label REST calls through the injected Ktor client. Each method asks the account
 * manager for an active account and uses it only as a gate. It then builds the URL from
 * LabelsApiRequestConfig, sends the request and converts the body to the return type.
 */
package lv.inbox.v2.labels.data.server

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import javax.inject.Named
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.UserLabelList
import lv.inbox.v2.labels.data.UserLabelSaveResponse
import lv.inbox.v2.login.AccountManagerSingleton

class LabelsServiceImpl(
    @Named("defaultHttpClient") private val httpClient: HttpClient,
    private val accountManagerSingleton: AccountManagerSingleton,
) : LabelsService {
    override suspend fun getUserLabels(): UserLabelList {
        // With no active account the URL stays null, and url!! below throws NullPointerException
        // before any request goes out.
        val url = accountManagerSingleton.getActiveAccountOrNull()
            ?.run { LabelsApiRequestConfig.getUserLabels() }

        return httpClient.get(url!!).body()
    }

    override suspend fun saveLabel(userLabel: UserLabel): UserLabelSaveResponse {
        // Uses the list URL, which is the same base string that LabelsApiRequestConfig.saveLabel
        // returns, so the label is POSTed to the collection.
        val url = accountManagerSingleton.getActiveAccountOrNull()
            ?.run { LabelsApiRequestConfig.getUserLabels() }

        return httpClient.post(url!!) {
            setBody(userLabel)
        }.body()
    }

    override suspend fun deleteLabel(labelId: Int): HttpResponse {
        val url = accountManagerSingleton.getActiveAccountOrNull()
            ?.run { LabelsApiRequestConfig.deleteLabel(labelId) }

        return httpClient.delete(url!!).body()
    }

    override suspend fun updateLabel(userLabel: UserLabel): HttpResponse {
        // The URL is null when no account is active or the label has no _id, and url!! below
        // throws in either case. An _id of 7 targets base/7.
        val url = accountManagerSingleton.getActiveAccountOrNull()?.run {
            userLabel._id?.let { id -> LabelsApiRequestConfig.updateLabel(id) }
        }

        return httpClient.put(url!!) {
            setBody(userLabel)
        }.body()
    }
}
