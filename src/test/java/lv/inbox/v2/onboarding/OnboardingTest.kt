/*
 * Renders OnboardingScreenLayout with callbacks that record clicks, swipes through its pages by
 * title text and taps its two buttons by test tag. The titles come from string resources, so the
 * test follows whatever text the app ships. After the sixth page a swipe shows the first title
 * again, and the recorded order shows that each button runs its own callback.
 */
package lv.inbox.v2.onboarding

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.onboarding.ui.OnboardingScreenLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The onboarding pager on the login screen: its pages turn, and its buttons hand on to sign-up and log-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)

    @Test
    fun thePagesTurnAndTheButtonsLeadToSignUpAndLogIn() {
        val clicks = mutableListOf<String>()
        compose.setContent {
            // The first callback is log-in and the second sign-up; the labels recorded show which
            // one ran.
            JetPackComposeTheme("light") { OnboardingScreenLayout({ clicks += "log in" }, { clicks += "sign up" }) }
        }
        compose.onNodeWithText(context.getString(R.string.onboarding_title_1)).assertExists()
        // Each swipe acts on the node showing the current title.
        compose.onNodeWithText(context.getString(R.string.onboarding_title_1)).performTouchInput { swipeLeft() }
        compose.onNodeWithText(context.getString(R.string.onboarding_title_2)).assertExists()
        // The six pages turn in a loop: after the sixth the first comes again.
        var shown = R.string.onboarding_title_2
        for (next in listOf(R.string.onboarding_title_3, R.string.onboarding_title_4, R.string.onboarding_title_5,
                R.string.onboarding_title_6, R.string.onboarding_title_1)) {
            compose.onNodeWithText(context.getString(shown)).performTouchInput { swipeLeft() }
            compose.onNodeWithText(context.getString(next)).assertExists()
            shown = next
        }
        // Sign-up is tapped before log-in, so the list must record them in that order.
        compose.onNodeWithTag("sign_up").performClick()
        compose.onNodeWithTag("log_in").performClick()
        assertEquals(listOf("sign up", "log in"), clicks)
    }
}
