package lv.inbox.v2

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
import java.net.HttpURLConnection
import java.net.URL
import lv.inbox.v2.login.model.AccessToken
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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

/** Starts the launcher activity that the manifest names, as the home screen does. */
fun launchApp(context: Context): ActivityController<Activity> {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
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

/**
 * Draws a frame of the window, as the display does: Compose lays out what changed when it draws,
 * and Robolectric draws no frames of its own (needs @GraphicsMode(NATIVE)). Returns the frame.
 */
fun drawFrame(root: View): Bitmap? {
    if (root.width == 0 || root.height == 0) return null
    val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    // Robolectric's WebView can't draw; the views before it are drawn and laid out all the same.
    runCatching { root.draw(Canvas(frame)) }
    return frame
}

/** The texts on screen under a view, Compose nodes included. */
fun screenTexts(view: View): List<String> = when (view) {
    is RootForTest -> semanticTexts(view.semanticsOwner.unmergedRootSemanticsNode)
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}

private fun semanticTexts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::semanticTexts)
