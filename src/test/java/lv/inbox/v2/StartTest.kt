package lv.inbox.v2

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import java.time.Duration
import lv.inbox.mailapp.R
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The start: the launcher activity under the Hilt application, with the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private var started: ActivityController<Activity>? = null

    /** The activity's screens (a list's endless loading animation among them) end with the test. */
    @After
    fun tearDown() {
        started?.close()
    }

    private fun launch(): Activity {
        started = launchApp(context)
        val activity = started!!.get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); drawFrame(activity.window.decorView); Thread.sleep(50) }
        return activity
    }

    @Test
    fun aFreshInstallShowsTheOnboardingScreen() {
        val texts = screenTexts(launch().window.decorView)
        assertTrue(texts.toString(), context.getString(R.string.onboarding_title_1) in texts)
    }

    @Test
    fun theComponentBuildsEveryHiltViewModel() {
        val activity = launch() as androidx.activity.ComponentActivity
        val component = (activity as GeneratedComponentManager<*>).generatedComponent()
        // The map that Hilt keys by class name (@LazyClassKey) hides its keys; its delegate holds them.
        val keys = component.javaClass.getMethod("getViewModelKeys").apply { isAccessible = true }.invoke(component)
        @Suppress("UNCHECKED_CAST")
        val names = (keys.javaClass.getDeclaredField("delegate").apply { isAccessible = true }.get(keys) as Map<String, *>).keys
        assertTrue(names.isNotEmpty())
        @Suppress("UNCHECKED_CAST")
        names.forEach { ViewModelProvider(activity)[Class.forName(it) as Class<ViewModel>] }
    }
}
