package lv.inbox.v2

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/**
 * The start command (tools/start.sh), not part of the test suite: starts the stand-in servers,
 * launches the launcher activity that the manifest names, lets the first screen settle, saves
 * target/start.png and prints the texts on screen. With -Dstart.user=<e-mail> -Dstart.password=..
 * the user has logged in before (tokens and user data from the stand-in login server, kept by the
 * app's AccountManagerSingleton). The manifest's content providers
 * (Firebase's init provider among them) start before the application, as the system starts them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer(0, null).use { server ->
            System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
            val context = ApplicationProvider.getApplicationContext<Context>()
            System.getProperty("start.user")?.let { signInAtStub(context, server, it, System.getProperty("start.password", "")) }
            val app = launchApp(context)
            // The display runs frames for eight seconds: the first screen loads and settles.
            repeat(40) { Thread.sleep(200); rule.waitForIdle() }
            app.onActivity { activity ->
                val bitmap = drawFrame(activity.window.decorView)!!
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen (target/start.png, and the dialogs over it):")
            rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root -> semanticTexts(root).forEach { println("  $it") } }
        }
    }
}
