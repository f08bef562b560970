package lv.inbox.v2.login

import java.net.HttpURLConnection
import java.net.URL
import stubs.server.StubServer

/** Test helper: signs in on the stand-in authorize page the way its form does and returns the code. */
object StandInLogin {
    fun code(server: StubServer, user: String, password: String): String {
        val form = URL(server.url("login.mailhost.example") + "oauth2/authorize").openConnection() as HttpURLConnection
        form.instanceFollowRedirects = false
        form.requestMethod = "POST"
        form.doOutput = true
        form.outputStream.use { it.write("username=$user&password=$password&state=s".toByteArray()) }
        return form.getHeaderField("Location").substringAfter("code=")
    }
}
