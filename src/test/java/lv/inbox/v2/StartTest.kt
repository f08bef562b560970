/*
 * Launches the launcher activity against stub servers and waits for its screens, then builds every
 * view model and each worker class the screens queue, through Hilt's generated component and
 * WorkManager's factory. A test that expects the message list must sign in before launching;
 * without that, the app starts on onboarding. A failure shows up as a timeout in awaitText, an
 * exception while building a view model, or a worker of the wrong class.
 */
package lv.inbox.v2

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import dagger.hilt.internal.GeneratedComponentManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.worker.FileDownloadWorker
import lv.inbox.v2.webdav.worker.FileUploadWorker
import lv.inbox.v2.worker.SyncDataWorker
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: the launcher activity under the Hilt application, with the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * An empty rule launches nothing itself; it finds the Compose content of whatever activity the
     * app starts.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /** The activity's screens (a list's endless loading animation among them) end with the test. */
    @get:Rule val stub = StubApp()
    private val context = stub.context

    @Test
    fun aFreshInstallShowsTheOnboardingScreen() {
        stub.launch()
        // awaitText keeps frames running for up to 30 seconds until the onboarding title appears.
        rule.awaitText(context.getString(R.string.onboarding_title_1))
    }

    @Test
    fun aLoggedInUserLandsOnTheMessageListOfTheServersInbox() {
        // Signing in first stores the account and its user data, so the launch goes past
        // onboarding to the inbox.
        stub.signIn()
        stub.launch()
        // A subject in the stub server's inbox; seeing it shows that the list loaded from the
        // server.
        rule.awaitText("Meeting on Friday")
    }

    @Test
    fun theComponentBuildsEveryHiltViewModelAndTheWorkers() {
        // onActivity runs the block on the main thread with the launched activity.
        stub.launch().onActivity { activity ->
            val component = (activity as GeneratedComponentManager<*>).generatedComponent()
            // The map that Hilt keys by class name (@LazyClassKey) hides its keys; its delegate holds them.
            val keys = component.javaClass.getMethod("getViewModelKeys").apply { isAccessible = true }.invoke(component)
            @Suppress("UNCHECKED_CAST")
            val names = (keys.javaClass.getDeclaredField("delegate").apply { isAccessible = true }.get(keys) as Map<String, *>).keys
            // An empty key set would let the loop below pass without checking anything.
            assertTrue(names.isNotEmpty())
            // Each name is loaded as a class and requested from the activity's ViewModelProvider;
            // a model whose dependencies can't be supplied throws here and fails the test.
            @Suppress("UNCHECKED_CAST")
            names.forEach { ViewModelProvider(activity as ComponentActivity)[Class.forName(it) as Class<ViewModel>] }
        }
        // The workers that the screens queue, from the factory that the application handed WorkManager.
        val work = WorkManagerImpl.getInstance(context)
        val factory = work.configuration.workerFactory
        // The parameters use WorkManager's own executors, database and processor, so the factory
        // gets what a scheduled run would hand it.
        listOf(SyncDataWorker::class.java, FileUploadWorker::class.java, FileDownloadWorker::class.java).forEach {
            val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
                work.configuration.executor, Dispatchers.Default, work.workTaskExecutor, factory,
                WorkProgressUpdater(work.workDatabase, work.workTaskExecutor),
                WorkForegroundUpdater(work.workDatabase, work.processor, work.workTaskExecutor))
            // The worker's class name is the failure message, which names the worker the factory
            // didn't build.
            assertTrue(it.name, it.isInstance(factory.createWorker(context, it.name, params)))
        }
    }
}
