package lv.inbox.v2

import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.login.model.AccessToken
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Signs in on the stand-in authorize form and trades the code for tokens. */
fun logInAtStub(server: StubServer, user: String, password: String): AccessToken {
    val login = server.url("login.mailservice.example")
    val code = post(login + "oauth2/authorize", "username=$user&password=$password&state=s")
        .getHeaderField("Location").substringAfter("code=")
    val tokens = JSONObject(post(login + "oauth2/token", "grant_type=authorization_code&code=$code")
        .inputStream.bufferedReader().readText())
    return AccessToken(tokens.getString("access_token"), refreshToken = tokens.getString("refresh_token"))
}

/** Runs the main looper until the condition holds, for up to ten seconds. */
fun awaitOnMain(state: () -> Any?, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out: ${state()}" }
        Thread.sleep(20)
    }
}

private fun post(url: String, body: String) = (URL(url).openConnection() as HttpURLConnection).apply {
    instanceFollowRedirects = false
    requestMethod = "POST"
    doOutput = true
    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    outputStream.use { it.write(body.toByteArray()) }
    responseCode
}
