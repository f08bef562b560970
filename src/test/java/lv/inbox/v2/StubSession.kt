package lv.inbox.v2

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.model.AccessToken
import lv.inbox.v2.message.ui.WebViewPool
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.userdata.UserDataServiceImpl
import org.json.JSONObject
import org.junit.rules.ExternalResource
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

/**
 * A user who has logged in: the account with the stand-in login server's tokens, and the user data
 * that the welcome flow fetches after a login stored in it.
 */
fun signInAtStub(context: Context, server: StubServer, user: String, password: String): Account {
    AccountManagerSingleton.init(context)
    val tokens = logInAtStub(server, user, password)
    val account = AccountManagerSingleton.createAccount(user, tokens)
    val clients = KtorClientFactory(AccountManagerSingleton)
    val userData = runBlocking { UserDataServiceImpl(clients.buildDefault(), AccountManagerSingleton, clients).getUserDataForAccount(user, tokens.accessToken) }
    userData.copy(lastSync = System.currentTimeMillis()).applyTo(account, AccountManager.get(context))
    return account
}

/**
 * A test's stand-in servers with the app's setting pointed at them, and the app it starts; after the
 * test the app is closed and the servers stopped.
 */
class StubApp : ExternalResource() {
    val context: Context = ApplicationProvider.getApplicationContext()
    var server = StubServer(0, null)
        private set
    var app: ActivityScenario<Activity>? = null
        private set

    override fun before() = use(server)

    /** Points the app at [next] instead. */
    fun use(next: StubServer) {
        server = next
        System.setProperty("inbox.server", "http://127.0.0.1:${next.port()}")
    }

    fun signIn(user: String = "anna@mail.example", password: String = "anna123") = signInAtStub(context, server, user, password)

    fun launch(): ActivityScenario<Activity> = launchApp(context).also { app = it }

    override fun after() {
        app?.close()
        // The test's process ends here on a device, and the WebViews its message pages pooled with it.
        (WebViewPool::class.java.getDeclaredField("pool").apply { isAccessible = true }.get(WebViewPool) as MutableCollection<*>).clear()
        System.clearProperty("inbox.server")
        server.close()
    }
}

/** Gives Robolectric's device, which has none, the id a device has (the app sends it as its client id). */
fun giveTheDeviceAnId(context: Context) {
    Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
}

/** Starts the app of a signed-in user, waits for [listed] in its message list and closes the "What's new" dialog that shows first. */
fun ComposeTestRule.openTheInbox(stub: StubApp, listed: String = "Meeting on Friday") {
    stub.launch()
    awaitText(listed)
    onNodeWithText("OK").performClick()
}

/** Starts the launcher activity that the manifest names, as the home screen does. */
fun launchApp(context: Context): ActivityScenario<Activity> =
    ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)

/** Waits, as the display runs frames, until a node on screen holds the text. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    waitUntil(30_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Runs the main looper until the condition holds, for up to half a minute (a loaded machine is slow). */
fun awaitOnMain(state: () -> Any?, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out: ${state()}" }
        Thread.sleep(20)
    }
}

/** The message with [subject] in [folder] of [user]'s mailbox on the stand-in server (as listed, or with [full] as read), or null. */
fun serverMessage(server: StubServer, user: String, password: String, folder: String, subject: String, full: Boolean = false): JSONObject? {
    val token = logInAtStub(server, user, password).accessToken
    fun get(path: String) = JSONObject((URL(server.url("api.mailservice.example") + "mailbox/$user@mail.example/folders/" +
        folder.replace("/", "%2F") + "/messages" + path).openConnection() as HttpURLConnection)
        .apply { setRequestProperty("Authorization", "Bearer $token") }.inputStream.bufferedReader().readText())
    val list = get("").getJSONArray("messages")
    val found = (0 until list.length()).map(list::getJSONObject).firstOrNull { it.getString("subject") == subject }
    return if (full && found != null) get("/" + found.getLong("msguid")) else found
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
/** [view] and every view inside it, the ones inside Compose's AndroidViews among them. */
fun viewsIn(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsIn(g.getChildAt(it)) } } ?: emptyList())

fun screenTexts(view: View): List<String> = when (view) {
    is RootForTest -> semanticTexts(view.semanticsOwner.unmergedRootSemanticsNode)
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun semanticTexts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::semanticTexts)
