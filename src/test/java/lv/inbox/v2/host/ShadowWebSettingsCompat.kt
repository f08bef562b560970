package lv.inbox.v2.host

import android.webkit.WebSettings
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host emulation for the tests (robolectric.properties): on Android 13 and later androidx.webkit
 * reports algorithmic darkening as supported by the platform, then hands the call to the WebView
 * package, which Robolectric doesn't have. Its WebView draws nothing, so the setting is taken and
 * has no effect, as a WebView package that supports it takes it.
 */
@Implements(className = "androidx.webkit.WebSettingsCompat", isInAndroidSdk = false)
class ShadowWebSettingsCompat {
    companion object {
        @JvmStatic
        @Implementation
        fun setAlgorithmicDarkeningAllowed(settings: WebSettings, allow: Boolean) = Unit
    }
}
