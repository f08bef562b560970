/*
 * Renders JetPackComposeTheme under a night-mode configuration and reads back the custom resources
 * and primary color it provides, so each theme setting can be checked against the system's night
 * mode. The default setting has to follow the night mode, while the light setting has to ignore
 * it.
 */
package lv.inbox.mailapp.theme

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "night")
class ThemeModeTest {
    private val compose = createComposeRule()

    // The app's manifest is not merged with the test library's, which declares the host activity.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // The outer rule's before() runs ahead of the compose rule, so the host activity is
        // registered before the compose rule launches it.
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            shadowOf(context.packageManager)
                .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * Composes the theme and captures what its content sees. The compose rule accepts setContent
     * only once per test, so each test calls this just once. waitForIdle makes sure the
     * composition has run and result is assigned before it is read.
     */
    private fun resourcesAndPrimary(themeMode: String): Pair<AppCustomResources, Color> {
        lateinit var result: Pair<AppCustomResources, Color>
        compose.setContent {
            JetPackComposeTheme(themeMode = themeMode) {
                result = LocalAppCustomResources.current to MaterialTheme.colorScheme.primary
            }
        }
        compose.waitForIdle()
        return result
    }

    @Test
    fun defaultFollowsTheSystemsNightMode() {
        assertEquals(DarkAppCustomResources to primaryDark, resourcesAndPrimary(THEME_DEFAULT))
    }

    @Test
    fun lightStaysLightAtNight() {
        val (resources, primary) = resourcesAndPrimary(THEME_LIGHT)
        assertEquals(LightAppCustomResources, resources)
        assertEquals(primaryLight, primary)
        // 0xFF000000 is opaque black in ARGB: the light theme's main text is black.
        assertEquals(0xFF000000.toInt(), resources.mainTextColor)
    }
}
