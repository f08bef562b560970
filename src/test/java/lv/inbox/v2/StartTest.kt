package lv.inbox.v2

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import lv.inbox.mailapp.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/** The start: the launcher activity under the Hilt application, with the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StubServer(0, null)
    private var app: ActivityScenario<Activity>? = null

    /** The activity's screens (a list's endless loading animation among them) end with the test. */
    @After
    fun tearDown() {
        app?.close()
        System.clearProperty("inbox.server")
        server.close()
    }

    @Test
    fun aFreshInstallShowsTheOnboardingScreen() {
        app = launchApp(context)
        rule.awaitText(context.getString(R.string.onboarding_title_1))
    }

    @Test
    fun aLoggedInUserLandsOnTheMessageListOfTheServersInbox() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        signInAtStub(context, server, "anna@mail.example", "anna123")
        app = launchApp(context)
        rule.awaitText("Meeting on Friday")
    }

    @Test
    fun theComponentBuildsEveryHiltViewModel() {
        app = launchApp(context)
        app!!.onActivity { activity ->
            val component = (activity as GeneratedComponentManager<*>).generatedComponent()
            // The map that Hilt keys by class name (@LazyClassKey) hides its keys; its delegate holds them.
            val keys = component.javaClass.getMethod("getViewModelKeys").apply { isAccessible = true }.invoke(component)
            @Suppress("UNCHECKED_CAST")
            val names = (keys.javaClass.getDeclaredField("delegate").apply { isAccessible = true }.get(keys) as Map<String, *>).keys
            assertTrue(names.isNotEmpty())
            @Suppress("UNCHECKED_CAST")
            names.forEach { ViewModelProvider(activity as ComponentActivity)[Class.forName(it) as Class<ViewModel>] }
        }
    }
}
