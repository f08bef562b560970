package lv.inbox.v2

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import lv.inbox.v2.login.AccountManagerSingleton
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
 * the user has logged in before (tokens from the stand-in login server, kept by the app's
 * AccountManagerSingleton). The manifest's content providers
 * (Firebase's init provider among them) start before the application, as the system starts them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StubServer(0, null).use { server ->
            System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
            val context = ApplicationProvider.getApplicationContext<Context>()
            System.getProperty("start.user")?.let {
                AccountManagerSingleton.init(context)
                AccountManagerSingleton.createAccount(it, logInAtStub(server, it, System.getProperty("start.password", "")))
            }
            val activity = launchApp(context).get()
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                drawFrame(activity.window.decorView)
                Thread.sleep(100)
            }
            val root = activity.window.decorView
            val bitmap = drawFrame(root)!!
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen (target/start.png):")
            screenTexts(root).forEach { println("  $it") }
        }
    }
}
