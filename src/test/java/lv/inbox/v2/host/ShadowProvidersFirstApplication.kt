package lv.inbox.v2.host

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContentResolver

/**
 * Host emulation for the tests (robolectric.properties): Android creates the content providers
 * that the manifest declares before Application.onCreate runs (Firebase's init provider among
 * them); Robolectric 4.18 doesn't. This creates them when the application's onCreate reaches
 * Application.onCreate, before the app's own code after super.onCreate().
 */
@Implements(Application::class)
class ShadowProvidersFirstApplication : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    @Implementation
    protected fun onCreate() {
        val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS)
        info.providers.orEmpty().sortedByDescending { it.initOrder }.forEach {
            val provider = Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider
            provider.attachInfo(application, it)
            it.authority.split(';').forEach { authority -> ShadowContentResolver.registerProviderInternal(authority, provider) }
        }
    }
}
