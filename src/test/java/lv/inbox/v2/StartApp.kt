package lv.inbox.v2

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/**
 * The start command (tools/start.sh), not part of the test suite: starts the stand-in servers,
 * launches the launcher activity that the manifest names, lets the first screen settle, saves
 * target/start.png and prints the texts on screen. With -Dstart.user=<e-mail> -Dstart.password=..
 * the user has logged in before (tokens from the stand-in login server, kept where the app keeps
 * them).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StubServer(0, null).use { server ->
            System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
            val context = ApplicationProvider.getApplicationContext<Context>()
            System.getProperty("start.user")?.let { logIn(context, server, it, System.getProperty("start.password", "")) }
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                drawFrame(activity.window.decorView)
                Thread.sleep(100)
            }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen (target/start.png):")
            texts(root).forEach { println("  $it") }
        }
    }

    /** Signs in on the stand-in authorize form and trades the code for tokens. */
    private fun logIn(context: Context, server: StubServer, user: String, password: String) {
        val login = server.url("login.mailservice.example")
        val form = post(login + "oauth2/authorize", "username=$user&password=$password&state=start")
        val code = form.getHeaderField("Location").substringAfter("code=")
        val tokens = JSONObject(post(login + "oauth2/token", "grant_type=authorization_code&code=$code")
            .inputStream.bufferedReader().readText())
        val accountManager = AccountManager.get(context)
        val account = Account(user, "lv.inbox.account")
        accountManager.addAccountExplicitly(account, tokens.getString("refresh_token"), null)
        accountManager.setUserData(account, "refresh_token", tokens.getString("refresh_token"))
        accountManager.setUserData(account, "is_active", "true")
        accountManager.setAuthToken(account, "Bearer", tokens.getString("access_token"))
    }

    private fun post(url: String, body: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            outputStream.use { it.write(body.toByteArray()) }
            responseCode
        }

    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> semanticTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap(::semanticTexts)
}
