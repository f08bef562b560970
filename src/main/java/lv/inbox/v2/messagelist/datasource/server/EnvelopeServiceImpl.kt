/*
 * Implements the envelope server calls over Ktor HTTP: message search, UID lookups, folder delta
 * sync, flag updates, delete and move. Every URL comes from EnvelopeRequestConfig, built from an
 * account name and a URL-encoded folder, and the search queries are JSON strings assembled by hand
 * from terms escaped with escapeJson. Most calls use the injected default client, importantSearch
 * uses a lazily built raw client, and delete and move go through executeForAccount, which picks
 * between the default client and a short-lived client carrying that account's token. Failures are
 * handled in three ways: the search methods mostly return an empty EnvelopeServerResponseModel,
 * qsync and updateMessagesFlag throw, and delete and move return a failed Result.
 */
package lv.inbox.v2.messagelist.datasource.server

import android.accounts.Account
import android.util.Log

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.isSuccess

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import javax.inject.Named

import kotlinx.serialization.json.Json

import lv.inbox.v2.labels.data.LabelAdvancedSearchSerializable
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.model.EnvelopeServerResponseModel
import lv.inbox.v2.messagelist.model.FolderDeltaModel
import lv.inbox.v2.messagelist.model.MsgUIDSetApiModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRequest
import lv.inbox.v2.messagelist.model.MultipleMessageUpdate
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.TokenRefreshResult
import lv.inbox.v2.network.di.ReauthRequired
import lv.inbox.v2.sync.envelopes.actions.MessagesMove

/**
 * The default httpClient serves requests for the active account, and the active account's name
 * also fills in most URLs. clientFactory builds both the raw client and the per-account token
 * clients, and tokenRefreshCoordinator is consulted only by resolveToken.
 */
class EnvelopeServiceImpl(
    @Named("defaultHttpClient") private val httpClient: HttpClient,
    internal val accountManagerSingleton: AccountManagerSingleton,
    private val clientFactory: KtorClientFactory,
    private val tokenRefreshCoordinator: TokenRefreshCoordinator,
) : EnvelopeService {

    /**
     * Splits into three paths by label: attachment labels and UNSEEN/FLAGGED use a GET query
     * search, and every other label uses a POST advanced search. Every path pages with
     * userLabel.limit and offset and returns an empty model on any caught error.
     */
    override suspend fun advancedSearch(
        userLabel: LabelAdvancedSearchSerializable,
        subject: String?
    ): EnvelopeServerResponseModel {
        // ATTACHMENT labels: GET search by query with a keyword term
        if (userLabel.label == "ATTACHMENT_ALL" || userLabel.label == "ATTACHMENT") {
            // When the label names no folders, the search runs against INBOX.
            val folder = userLabel.folders.firstOrNull() ?: "INBOX"
            // ${'$'} puts a literal dollar sign into the raw string. With subject "hi", the search
            // terms become ["KEYWORD",<keyword>,"OR","FROM","hi","OR","TO","hi","SUBJECT","hi"].
            val query =
                """{"searchTerms":["KEYWORD","${'$'}ay"""" +
                    subjectTerm(subject) +
                    """],"sortTerms":["(REVERSE ARRIVAL)"]}"""
            Log.d(
                "EnvelopeService",
                "advancedSearch attachment (GET) folder=$folder query: $query, limit=${userLabel.limit}, offset=${userLabel.offset}"
            )
            // With no active account the url is null, so url!! throws inside the try and the catch
            // returns an empty result.
            val url = accountManagerSingleton.activeAccountOrNull?.let {
                EnvelopeRequestConfig.messageSearchByQuery(it.name, encodeForUrl(folder))
            }
            try {
                val response = httpClient.get {
                    url(url!!)
                    parameter("limit", userLabel.limit)
                    parameter("offset", userLabel.offset)
                    parameter("query", query)
                }
                // A non-2xx status gives the same empty response as a search with no hits.
                return if (response.status.isSuccess()) {
                    val body: EnvelopeServerResponseModel = response.body()
                    body
                } else {
                    EnvelopeServerResponseModel(emptyList())
                }
            } catch (e: Exception) {
                Log.e("EnvelopeService", "advancedSearch attachment error: ${e.message}", e)
                return EnvelopeServerResponseModel(emptyList())
            }
        }

        // UNSEEN and FLAGGED: GET search by query in INBOX
        if (userLabel.label == "UNSEEN" || userLabel.label == "FLAGGED") {
            // The label itself is the first search term. UNSEEN with no subject gives
            // {"searchTerms":["UNSEEN"],"sortTerms":["(REVERSE ARRIVAL)"]}.
            val query =
                """{"searchTerms":["${userLabel.label}"""" +
                    subjectTerm(subject) +
                    """],"sortTerms":["(REVERSE ARRIVAL)"]}"""
            Log.d(
                "EnvelopeService",
                "advancedSearch (GET) query: $query, limit=${userLabel.limit}, offset=${userLabel.offset}"
            )
            // This path always searches INBOX and ignores userLabel.folders.
            val url = accountManagerSingleton.activeAccountOrNull?.let {
                EnvelopeRequestConfig.messageSearchByQuery(it.name, encodeForUrl("INBOX"))
            }
            try {
                val response = httpClient.get {
                    url(url!!)
                    parameter("limit", userLabel.limit)
                    parameter("offset", userLabel.offset)
                    parameter("query", query)
                }
                return if (response.status.isSuccess()) {
                    val body: EnvelopeServerResponseModel = response.body()
                    body
                } else {
                    EnvelopeServerResponseModel(emptyList())
                }
            } catch (e: Exception) {
                Log.e("EnvelopeService", "advancedSearch error: ${e.message}", e)
                return EnvelopeServerResponseModel(emptyList())
            }
        }
        // Other labels: POST advanced search
        val url = accountManagerSingleton.activeAccountOrNull?.let {
            EnvelopeRequestConfig.advancedSearch(it.name)
        }
        // A blank subject is sent as null. The type field is fixed to "advancedSearch", whatever
        // the incoming label's type is.
        val payload = LabelAdvancedSearchSerializable(
            type = "advancedSearch",
            folders = userLabel.folders,
            label = userLabel.label,
            limit = userLabel.limit,
            offset = userLabel.offset,
            subject = subject?.takeIf { it.isNotBlank() },
        )
        try {
            // limit and offset go both as query parameters and inside the serialized body.
            val response = httpClient.post {
                url(url!!)
                parameter("limit", userLabel.limit)
                parameter("offset", userLabel.offset)
                setBody(payload)
            }
            // The status is not checked here. A body that fails to decode throws, and the catch
            // below turns that into an empty result.
            return response.body()
        } catch (e: Exception) {
            Log.e("EnvelopeService", "advancedSearch label error: ${e.message}", e)
            return EnvelopeServerResponseModel(emptyList())
        }
    }

    /**
     * POSTs the requested UID set to the folder's messages endpoint. There is no status check and
     * no catch, so HTTP or decoding errors reach the caller.
     */
    override suspend fun getFullEnvelopeList(
        accountName: String,
        folderName: String,
        msguidList: MsgUIDSetRequest
    ): EnvelopeServerResponseModel {
        val url = EnvelopeRequestConfig.messagesByMsgUIDs(accountName, encodeForUrl(folderName))
        val response = httpClient.post {
            url(url)
            if (msguidList == null) {
                setBody(EmptyContent)
            } else {
                setBody(msguidList)
            }
        }
        return response.body<EnvelopeServerResponseModel>()
    }

    /** Searches messages in a folder by query with a GET request. */
    override suspend fun messageSearchByQuery(
        folderName: String,
        limit: Int,
        offset: Int,
        query: String
    ): EnvelopeServerResponseModel {
        // Treat "UNSEEN" and "FLAGGED" specially: use query-only payload
        val queryPayload = when (query.uppercase()) {
            "UNSEEN" ->
                """{"searchTerms":["UNSEEN"],"sortTerms":["(REVERSE ARRIVAL)"]}"""

            "FLAGGED" ->
                """{"searchTerms":["FLAGGED"],"sortTerms":["(REVERSE ARRIVAL)"]}"""

            else -> {
                // Use backend query, include FROM/TO (depending on folder), SUBJECT and UNDELETED in the JSON
                val key = if (folderName.equals("INBOX/sent", true) || folderName.equals("Sent", true)) "TO" else "FROM"
                // Escaping keeps quotes in the user's text from ending the JSON string early. For
                // query bob in INBOX the terms are
                // ["UNDELETED","OR","FROM","bob","SUBJECT","bob"]; in a folder equal to Sent or
                // INBOX/sent, ignoring case, FROM becomes TO.
                val escapedQuery = escapeJson(query)
                """{"searchTerms":["UNDELETED","OR","$key","$escapedQuery","SUBJECT","$escapedQuery"],"sortTerms":["(REVERSE ARRIVAL)"]}"""
            }
        }
        // A null url makes url!! throw a NullPointerException, which the ResponseException catches
        // below do not handle, so it propagates.
        val url = accountManagerSingleton.activeAccountOrNull?.let {
            EnvelopeRequestConfig.messageSearchByQuery(it.name, encodeForUrl(folderName))
        }

        try {
            val response = httpClient.get {
                url(url!!)
                parameter("limit", limit)
                parameter("offset", offset)
                parameter("query", queryPayload)
            }

            if (response.status.isSuccess()) {
                val body: EnvelopeServerResponseModel = response.body()
                return body
            }

            // Treat HTTP 412 the same as an empty result.
            val errText = runCatching { response.body<String>() }.getOrNull()
            // errText is read before the status check so that it also ends up in the exception
            // message. It is null when the body can't be read.
            if (response.status == HttpStatusCode.PreconditionFailed) {
                Log.e(
                    "EnvelopeService",
                    "Search 412 Precondition Failed for query='$query' folder='$folderName': $errText"
                )
                return EnvelopeServerResponseModel(emptyList())
            }

            // This IllegalStateException is not a ResponseException, so it escapes the catch
            // blocks below.
            throw IllegalStateException(
                "Search failed: HTTP ${response.status.value} ${response.status.description}, body=$errText"
            )
        } catch (e: ClientRequestException) {
            // These catches only fire when the client throws on non-2xx responses.
            // ClientRequestException (4xx) extends ResponseException, so it has to be caught
            // first; swapping the two blocks would make this one unreachable.
            val errText = runCatching { e.response.body<String>() }.getOrNull()
            if (e.response.status == HttpStatusCode.PreconditionFailed) {
                Log.e(
                    "EnvelopeService",
                    "Search 412 Precondition Failed (ClientRequestException) for query='$query' folder='$folderName': $errText"
                )
                return EnvelopeServerResponseModel(emptyList())
            }
            throw IllegalStateException(
                "Search failed: HTTP ${e.response.status.value} ${e.response.status.description}, body=$errText",
                e
            )
        } catch (e: ResponseException) {
            // Handles the other status-bearing exceptions, such as 5xx responses, with the same
            // 412 rule. Network exceptions are not caught here.
            val errText = runCatching { e.response.body<String>() }.getOrNull()
            if (e.response.status == HttpStatusCode.PreconditionFailed) {
                Log.e(
                    "EnvelopeService",
                    "Search 412 Precondition Failed (ResponseException) for query='$query' folder='$folderName': $errText"
                )
                return EnvelopeServerResponseModel(emptyList())
            }
            throw IllegalStateException(
                "Search failed: HTTP ${e.response.status.value} ${e.response.status.description}, body=$errText",
                e
            )
        }
    }

    /**
     * Asks the server for a folder's changes since highestmodseq under the given uidvalidity. The
     * path uses accountName, but a URL is built only when an active account exists; otherwise
     * url!! throws. There is no catch.
     */
    override suspend fun qsync(
        accountName: String,
        folderName: String,
        highestmodseq: Long,
        uidvalidity: Long
    ): FolderDeltaModel {
        val url = accountManagerSingleton.activeAccountOrNull?.let {
            EnvelopeRequestConfig.qsync(accountName ?: it.name, encodeForUrl(folderName))
        }
        val response = httpClient.get {
            url(url!!)
            parameter("highestmodseq", highestmodseq)
            parameter("uidvalidity", uidvalidity)
        }
        when {
            // The auth statuses are tested before isSuccess, so 401 and 403 raise ReauthRequired,
            // while every other non-2xx status raises IllegalStateException.
            response.status == HttpStatusCode.Unauthorized || response.status == HttpStatusCode.Forbidden -> {
                throw ReauthRequired("qsync returned ${response.status}")
            }

            response.status.isSuccess() -> {
                return response.body<FolderDeltaModel>()
            }

            else -> {
                throw IllegalStateException("qsync failed: HTTP ${response.status.value} ${response.status.description}")
            }
        }
    }
    
    // uids
    override suspend fun uidsByFolder(accountName: String, folderName: String): MsgUIDSetApiModel {
        // There is no status check or catch; the body is decoded as MsgUIDSetApiModel whatever the
        // status.
        val url = EnvelopeRequestConfig.uidsByFolder(accountName, encodeForUrl(folderName))
        val response = httpClient.get {
            url(url)
        }
        return response.body()
    }
    // PUT update messages
    override suspend fun updateMessagesFlag(
        accountName: String,
        folderName: String,
        multipleMessageUpdate: MultipleMessageUpdate
    ) {
        // The path uses accountName, but it is built only when an active account exists, and url!!
        // below throws otherwise.
        val url = accountManagerSingleton.activeAccountOrNull?.let {
            EnvelopeRequestConfig.updateMessageFlags(accountName, encodeForUrl(folderName))
        }
        // This string is used only for logging; the request body is set separately by setBody
        // below.
        val payloadJson = Json.encodeToString(MultipleMessageUpdate.Builder.serializer(), multipleMessageUpdate)
        
        // Splits the logged JSON into 1000-character pieces, so a 2500-character payload shows up
        // as entries [0], [1] and [2].
        payloadJson.chunked(1000).forEachIndexed { index, chunk ->
            Log.d("EnvelopeService", "updateMessagesFlag request[$index]: account=$accountName folder=$folderName payload=$chunk")
        }

        val response = httpClient.put {
            url(url!!)
            if (multipleMessageUpdate == null) {
                setBody(EmptyContent)
            } else {
                setBody(multipleMessageUpdate)
            }
        }
        // An unreadable body becomes "", so the response log and the error message below still get
        // built.
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        Log.d("EnvelopeService", "updateMessagesFlag response: account=$accountName folder=$folderName status=${response.status.value} body=$body")
        // Unlike the search methods, a failed update throws, and the server's body is included in
        // the message.
        if (!response.status.isSuccess()) {
            throw IllegalStateException("updateMessagesFlag failed: HTTP ${response.status.value} ${response.status.description}, body=$body")
        }
    }

    /**
     * Runs an advanced search restricted to important messages in one folder, with optional
     * subject, from and to filters. Every failure, including an unsuccessful status, comes back as
     * an empty model.
     */
    override suspend fun importantSearch(
        limit: Int,
        folder: String,
        subject: String?,
        from: String?,
        to: String?
    ): EnvelopeServerResponseModel {
        val url =
            accountManagerSingleton.activeAccount?.let { EnvelopeRequestConfig.advancedSearch(it.name) }

        // JSON fields for the optional subject, from and to filters
        val queryParams = mutableListOf<String>()

        // Add optional filters if provided
        if (!subject.isNullOrBlank()) {
            // Values are JSON-escaped: the subject a"b is written as "subject":"a\"b".
            queryParams.add("\"subject\":\"${escapeJson(subject)}\"")
        }
        if (!from.isNullOrBlank()) {
            queryParams.add("\"from\":\"${escapeJson(from)}\"")
        }
        if (!to.isNullOrBlank()) {
            queryParams.add("\"to\":\"${escapeJson(to)}\"")
        }

        // Build final query string
        val query = if (queryParams.isEmpty()) {
            """{"folders":["$folder"],"important":true}"""
        } else {
            """{"folders":["$folder"],"type":"advancedSearch",${queryParams.joinToString(",")},"important":true}"""
        }
        // With no filters the body is {"folders":["INBOX"],"important":true}. With subject x it
        // becomes {"folders":["INBOX"],"type":"advancedSearch","subject":"x","important":true}, so
        // type appears only when a filter is present.
        try {
            // Use rawHttpClient to explicitly construct body as ByteArrayContent to bypass serialization
            val response = rawHttpClient.post {
                url(url!!)
                parameter("limit", limit)
                // ByteArrayContent sends the hand-built string's UTF-8 bytes unchanged, labelled
                // as JSON.
                setBody(ByteArrayContent(query.toByteArray(Charsets.UTF_8), ContentType.Application.Json))
            }

            val status = response.status
            // body is null when the response text can't be read.
            val body = runCatching { response.bodyAsText() }.getOrNull()

            if (!status.isSuccess()) {
                Log.e(
                    "EnvelopeService",
                    "importantSearch failed: HTTP ${status.value} ${status.description}, body=${body ?: "<empty>"}"
                )
                return EnvelopeServerResponseModel(emptyList())
            }

            // A null or blank body gives an empty model. ignoreUnknownKeys lets fields the model
            // doesn't declare pass without a decoding error.
            return body?.takeIf { it.isNotBlank() }?.let {
                Json { ignoreUnknownKeys = true }
                    .decodeFromString(EnvelopeServerResponseModel.serializer(), it)
            } ?: run {
                Log.e("EnvelopeService", "importantSearch empty body")
                EnvelopeServerResponseModel(emptyList())
            }
        } catch (e: Exception) {
            // This also catches url!! on a missing account and any decoding exceptions.
            Log.e("EnvelopeService", "importantSearch error: ${e.message}", e)
            return EnvelopeServerResponseModel(emptyList())
        }
    }

    /**
     * URLEncoder encodes spaces as "+", which is swapped for %20 to suit a path segment. For
     * example, "My Folder/x" becomes "My%20Folder%2Fx".
     */
    private fun encodeForUrl(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.toString()).replace("+", "%20")

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
     * aren't doubled again. For example, a"b\c becomes a\"b\\c.
     */
    private fun escapeJson(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * The result starts with a comma because it is appended after the first search term. With no
     * subject it is "", which leaves the query unchanged. Subject s yields
     * ,"OR","FROM","s","OR","TO","s","SUBJECT","s".
     */
    private fun subjectTerm(subject: String?): String =
        if (subject.isNullOrBlank()) "" else {
            val escaped = escapeJson(subject)
            ""","OR","FROM","$escaped","OR","TO","$escaped","SUBJECT","$escaped""""
        }

    /** Lazy rawHttpClient for operations that require explicit body setting (like importantSearch JSON string). */
    private val rawHttpClient by lazy {
        // Built on the first importantSearch call and reused after that.
        HttpClient(CIO) { clientFactory.rawHttpClientConfig(this) }
    }

    /**
     * Sends DELETE to the same URL as the flag updates, with the UID string as the raw body.
     * Success carries the response text.
     */
    override suspend fun deleteMessages(accountName: String, folderName: String, msgUids: String): Result<String> {
        val encodedFolderName = encodeForUrl(folderName)
        val url = EnvelopeRequestConfig.updateMessageFlags(accountName, encodedFolderName)
        return executeForAccount(accountName, "Delete") { client ->
            client.delete(url) { setBody(msgUids) }
        }
    }

    /**
     * Posts the MessagesMove object to the folder's move URL, using the same per-account selection
     * and retry as delete.
     */
    override suspend fun moveMessages(accountName: String, folderName: String, messageMove: MessagesMove): Result<String> {
        val encodedFolderName = encodeForUrl(folderName)
        val url = EnvelopeRequestConfig.moveMessages(accountName, encodedFolderName)
        return executeForAccount(accountName, "Move") { client ->
            client.post(url) { setBody(messageMove) }
        }
    }

    /**
     * Executes a request with the default client for the active account, or with a one-shot client
     * for another account. If the first attempt for another account is rejected (401/403), the
     * token is refreshed once and the request retried with the new token.
     */
    private suspend fun executeForAccount(
        accountName: String,
        label: String,
        block: suspend (HttpClient) -> HttpResponse,
    ): Result<String> = try {
        // The account is matched by name only.
        val active = accountManagerSingleton.activeAccountOrNull
        val (status, text) = accountName.let { name ->
            if (name == active?.name) {
                // The active account uses the default client, with no token handling and no retry
                // here.
                executeRequest(block, httpClient)
            } else {
                // An Account with this type is built so the token lookups can find the non-active
                // account.
                val account = Account(name, "lv.inbox.account")
                // Because let is inline, this return exits executeForAccount itself with the
                // failure.
                val token = resolveToken(account, forceRefresh = false)
                    ?: return Result.failure(IllegalStateException("No auth token for $accountName"))
                val firstAttempt = executeWithToken(token, accountName, block)
                // Only 401 or 403 on the first attempt triggers one forced refresh; any other
                // status, success or failure, is kept as is.
                if (firstAttempt.first == HttpStatusCode.Unauthorized || firstAttempt.first == HttpStatusCode.Forbidden) {
                    val refreshed = resolveToken(account, forceRefresh = true)
                    // The retry runs only when the refresh produced a non-empty token that differs
                    // from the first one; otherwise the original 401/403 result stands and becomes
                    // a failure below.
                    if (!refreshed.isNullOrEmpty() && refreshed != token) {
                        executeWithToken(refreshed, accountName, block)
                    } else firstAttempt
                } else {
                    firstAttempt
                }
            }
        }
        // For example, a delete still rejected after the retry gives the failure "Delete failed:
        // HTTP 403".
        if (status.isSuccess()) Result.success(text)
        else Result.failure(IllegalStateException("$label failed: HTTP ${status.value}"))
    } catch (e: Exception) {
        // Any exception from token lookup, client building or the request is returned as a failure
        // instead of being thrown.
        Result.failure(e)
    }

    private suspend fun executeWithToken(
        token: String,
        accountName: String,
        block: suspend (HttpClient) -> HttpResponse,
    ): Pair<HttpStatusCode, String> {
        // A fresh client is built for each attempt and closed in finally, even when the request
        // throws.
        val client = clientFactory.buildForAccountSpecificRequest(token, accountName)
        return try {
            executeRequest(block, client)
        } finally {
            client.close()
        }
    }

    private suspend fun executeRequest(
        block: suspend (HttpClient) -> HttpResponse,
        client: HttpClient,
    ): Pair<HttpStatusCode, String> {
        val response = block(client)
        // The body is read only on success; a failed status pairs with empty text.
        val text = if (response.status.isSuccess()) response.bodyAsText() else ""
        return response.status to text
    }

    /** Cached token for an account, or a refreshed one. */
    private suspend fun resolveToken(account: Account, forceRefresh: Boolean): String? {
        // A non-empty cached token is returned at once unless a forced refresh is requested.
        if (!forceRefresh) {
            accountManagerSingleton.getAuthTokenForAccount(account)?.let { if (it.isNotEmpty()) return it }
        }
        // On Skipped the cached token is read again, and it may be null or empty. Any outcome
        // other than Success or Skipped gives null.
        return when (val result = tokenRefreshCoordinator.refreshTokensForAccount(account)) {
            is TokenRefreshResult.Success -> result.accessToken
            is TokenRefreshResult.Skipped -> accountManagerSingleton.getAuthTokenForAccount(account)
            else -> null
        }
    }
}
