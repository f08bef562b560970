package lv.inbox.v2.host

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Host emulation for the tests (robolectric.properties): Firebase's session client, which the
 * manifest's init provider starts before Application.onCreate, binds the library's session
 * service. Android starts that service and hands the client its binder; Robolectric hands it a
 * null binder, and the client's first message then crashes the process. The service is created
 * here, when the application is attached to its context, before the providers start.
 */
@Implements(Application::class)
class ShadowSessionServiceApplication : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    @Implementation
    protected fun attach(context: Context) {
        reflector(ApplicationReflector::class.java, application).attach(context)
        // The client binds with the process id as the action.
        val sessions = ComponentName(application, "com.google.firebase.sessions.SessionLifecycleService")
        val binding = Intent().setComponent(sessions).setAction(Process.myPid().toString()).setPackage(application.packageName)
        val service = Class.forName(sessions.className).getDeclaredConstructor().newInstance() as Service
        service.onCreate()
        setComponentNameAndServiceForBindServiceForIntent(binding, sessions, service.onBind(binding))
    }

    @ForType(Application::class)
    interface ApplicationReflector {
        @Direct
        fun attach(context: Context)
    }
}
