package lv.inbox.v2.host

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import androidx.work.impl.WorkManagerImpl
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Host emulation for the tests (robolectric.properties): Firebase's session client, which the
 * manifest's init provider starts before Application.onCreate, binds the library's session
 * service. Android starts that service and hands the client its binder; Robolectric hands it a
 * null binder, and the client's first message then crashes the process. The service is created
 * here, when the application is attached to its context, before the providers start. The
 * manifest's providers start before the application's own onCreate code.
 */
@Implements(Application::class)
class ShadowSessionServiceApplication : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    @Implementation
    protected fun attach(context: Context) {
        reflector(ApplicationReflector::class.java, application).attach(context)
        // Robolectric also attaches an application for the "android" package, which has no manifest here.
        if (runCatching { application.packageManager.getPackageInfo(application.packageName, 0) }.isFailure) return
        // Android names the process after the package when the manifest names none; Robolectric
        // leaves the name out once the application element holds meta-data, and WorkManager then
        // takes this for a secondary process and runs no work.
        application.applicationInfo.processName = application.applicationInfo.processName ?: application.packageName
        // A new process starts without a WorkManager; Robolectric keeps the statics of earlier tests.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // The session client binds with the process id as the action.
        val sessions = ComponentName(application, "com.google.firebase.sessions.SessionLifecycleService")
        val binding = Intent().setComponent(sessions).setAction(Process.myPid().toString()).setPackage(application.packageName)
        val service = Class.forName(sessions.className).getDeclaredConstructor().newInstance() as Service
        service.onCreate()
        setComponentNameAndServiceForBindServiceForIntent(binding, sessions, service.onBind(binding))
    }

    /** The manifest's providers that have not started yet start before the application's own code. */
    @Implementation
    protected fun onCreate() {
        application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach { ShadowContentResolver.getProvider(Uri.parse("content://" + it.authority.substringBefore(';'))) }
    }

    @ForType(Application::class)
    interface ApplicationReflector {
        @Direct
        fun attach(context: Context)
    }
}
