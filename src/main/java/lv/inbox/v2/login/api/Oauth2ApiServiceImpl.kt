/*
 * Performs the OAuth2 login calls over Ktor's CIO client: it trades form data for an access token,
 * fetches mailbox info, deletes the token and logs out. Each call builds its own client with only
 * the plugins it needs and closes that client in a finally block, so no connection or cookie
 * survives between calls. Errors other than coroutine cancellation are rethrown as plain
 * Exceptions whose message starts with "Auth exception:". sendFormData checks that prefix so it
 * does not wrap the same error twice.
 */
package lv.inbox.v2.login.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.login.model.MailboxInfo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import javax.inject.Inject

class Oauth2ApiServiceImpl @Inject constructor() : Oauth2ApiService {

    /**
     * This delegates to sendFormData with the token URL, so it follows the same error rules: a
     * non-200 status and a transport failure both surface as "Auth exception:" messages.
     */
    override suspend fun requestTokenFromServer(data: Map<String, String>, ua: String): AccessToken {
        return sendFormData(LoginRequestConfig.requestTokenFromServer(), data, ua)
    }

    override suspend fun mailboxInfo(userId: String, accessToken: String): MailboxInfo {
        try {
            // Lenient parsing and ignoreUnknownKeys let MailboxInfo decode even when the server
            // sends fields it does not declare. prettyPrint only affects encoding.
            val httpClient = HttpClient(CIO) {
                install(ContentNegotiation) {
                    json(
                        kotlinx.serialization.json.Json {
                            prettyPrint = true
                            isLenient = true
                            ignoreUnknownKeys = true
                        }
                    )
                }
            }
            // The inner try closes the client even when the request or decoding throws, and the
            // outer catches then convert the error.
            try {
            val result: HttpResponse = httpClient.request(LoginRequestConfig.mailboxInfo(userId)) {
                contentType(ContentType.Application.Json)
                headers {
                    append(HttpHeaders.Authorization, "Bearer $accessToken") // Add Authorization header
                }
                method = HttpMethod.Get
            }
            // The status is not checked here, so an error response is only reported if its body
            // fails to decode as MailboxInfo.
            return result.body()
            } finally {
                httpClient.close()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the original exception's text is kept in the message; unlike sendFormData, no
            // cause is attached.
            throw Exception("Auth exception: $e")
        }
    }

    override suspend fun deleteToken(): ResponseBody {
        // No ContentNegotiation is installed because the body is only read as text.
        val httpClient = HttpClient(CIO)
        try {
            val result: HttpResponse = httpClient.request(LoginRequestConfig.deleteToken()) {
                headers {
                    // The token comes from AccountManagerSingleton at call time, not from a
                    // parameter.
                    append(HttpHeaders.Authorization, "Bearer ${AccountManagerSingleton.getAuthToken()}")
                }
                method = HttpMethod.Get
            }
            // Any status other than exactly 200 counts as failure, including other 2xx codes such
            // as 204.
            if (result.status != HttpStatusCode.OK) {
                throw Exception("Auth exception: ${result.status} - ${result.bodyAsText()}")
            }
            // The text is rewrapped as an OkHttp ResponseBody. A missing or unparseable content
            // type gives a null media type. Errors here propagate as thrown, without the "Auth
            // exception:" prefix.
            return result.bodyAsText().toResponseBody(result.contentType()?.toString()?.toMediaTypeOrNull())
        } finally {
            httpClient.close()
        }
    }


    /**
     * Sends data as a form-encoded request body (encodeInQuery is false) with the given
     * User-Agent. Cookies set during the exchange are kept only for this one client's lifetime.
     */
    suspend fun sendFormData(url: String, data: Map<String, String>, ua: String): AccessToken {
        val client = HttpClient(CIO) {
            install(HttpCookies) {
                storage = AcceptAllCookiesStorage()
            }

            install(ContentNegotiation) {
                json(
                    kotlinx.serialization.json.Json {
                        prettyPrint = true
                        isLenient = true
                        ignoreUnknownKeys = true
                    }
                )
            }

            // Enable Logging (Add an explicit logger)
            install(Logging) {
                level = LogLevel.INFO // Log request lines and response status only
                logger = Logger.SIMPLE // Use a simple logger to debug
            }

        }


        try {
            val response: HttpResponse = client.submitForm(
                url = url,
                formParameters = parameters {
                    // Because data is a Map, each key is appended exactly once.
                    data.forEach { (key, value) ->
                        append(key, value)
                    }
                },
                encodeInQuery = false
            ) {
                headers {
                    append(HttpHeaders.UserAgent, ua)
                }
            }

            // Check response status
            if (response.status == HttpStatusCode.OK) {
                // Only an exact 200 is decoded into AccessToken; every other status goes to the
                // error branch.
                return response.body<AccessToken>() // Explicitly specify the type
            } else {
                // If reading the error body itself fails, "no body" is used so the status is still
                // reported.
                val errorBody = try {
                    response.bodyAsText() // Get the error body
                } catch (e: Exception) {
                    "no body"
                }
                throw Exception("Auth exception: ${response.status} - $errorBody")
            }
        } catch (e: CancellationException) {
            throw e
        }  catch (e: Exception) {
            val errorMessage = e.message
            // If the exception is already one of our auth exceptions, preserve it
            if (errorMessage != null && errorMessage.startsWith("Auth exception:")) {
                throw e
            }
            // Otherwise, wrap with basic info
            throw Exception("Auth exception: ${e.javaClass.simpleName}: ${e.message}", e)
        } finally {
            client.close() // Ensure client is closed
        }
    }


    override suspend fun logoutUser(
        deviceId: String,
        accessToken: String,
        unregisterByDeviceId: Boolean,
        userAgent: String
    ): Boolean {
        try {
            val httpClient = HttpClient(CIO) {
                install(ContentNegotiation) {
                    json(
                        kotlinx.serialization.json.Json {
                            prettyPrint = true
                            isLenient = true
                            ignoreUnknownKeys = true
                        }
                    )
                }
                // Enable Logging
                install(Logging) {
                    level = LogLevel.INFO // Log request lines and response status only
                    logger = Logger.SIMPLE // Use a simple logger to debug
                }
            }
            try {
            // The device is unregistered with DELETE and then the token is deleted. The token
            // request is sent even if unregistering failed, because both statuses are only checked
            // at the end.
            if (unregisterByDeviceId) {
                val unregisterResponse: HttpResponse =
                    httpClient.request(LoginRequestConfig.unregisterByDeviceId(deviceId)) {
                        contentType(ContentType.Application.Json)
                        headers {
                            append(HttpHeaders.UserAgent, userAgent)
                            append(
                                HttpHeaders.Authorization,
                                "Bearer $accessToken"
                            ) // Add Authorization header
                        }
                        method = HttpMethod.Delete
                    }
                val deleteTokenResponse: HttpResponse = httpClient.request(LoginRequestConfig.deleteToken()) {
                    contentType(ContentType.Application.Json)
                    headers {
                        append(HttpHeaders.UserAgent, userAgent)
                        append(HttpHeaders.Authorization, "Bearer $accessToken")
                    }
                    method = HttpMethod.Get
                }

                // Returns true only if both calls returned exactly 200. A non-200 status yields
                // false rather than an exception.
                return unregisterResponse.status == HttpStatusCode.OK && deleteTokenResponse.status == HttpStatusCode.OK
            }
            // Without device unregistering, the result depends only on the token deletion status.
            val deleteTokenResponse: HttpResponse = httpClient.request(LoginRequestConfig.deleteToken()) {
                contentType(ContentType.Application.Json)
                headers {
                    append(HttpHeaders.UserAgent, userAgent)
                    append(HttpHeaders.Authorization, "Bearer $accessToken")
                }
                method = HttpMethod.Get
            }

            return deleteTokenResponse.status == HttpStatusCode.OK
            } finally {
                httpClient.close()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Transport and setup errors are thrown, whereas a bad status is returned as false, so
            // callers must handle both outcomes.
            throw Exception("Auth exception: $e")
        }
    }
}
