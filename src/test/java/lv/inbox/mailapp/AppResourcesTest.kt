/*
 * Robolectric checks that the app's resources resolve as the code expects. The light and dark
 * themes must each start an AppCompatActivity with the brand red as colorPrimary and the matching
 * isLightTheme flag. Strings, plurals, a vector icon, the language lists and the Lottie animations
 * must load by their ids. The changelog parser must find changes in the first release and the
 * installed version in the list.
 */
package lv.inbox.mailapp

import android.content.Context
import android.graphics.drawable.VectorDrawable
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.airbnb.lottie.LottieCompositionFactory
import lv.inbox.v2.changelog.ChangeLogHelper
import lv.inbox.v2.changelog.ChangeLogParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun bothAppThemesStartAnAppCompatActivity() {
        // Pairs each theme with the isLightTheme value it must report.
        for ((style, light) in listOf(R.style.Theme_Inbox_Light to true, R.style.Theme_Inbox_Dark to false)) {
            val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            // The theme is set before setup() drives the lifecycle, because AppCompatActivity
            // needs an AppCompat theme when it builds its window decor.
            controller.get().setTheme(style)
            val activity = controller.setup().get()
            val value = TypedValue()
            // With resolveRefs true, references are followed, so value.data holds the final colour
            // int rather than a resource id.
            activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
            assertEquals(context.getColor(R.color.inbox_company_red), value.data)
            activity.theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true)
            // isLightTheme is a boolean attribute, so any non-zero data means light.
            assertEquals(light, value.data != 0)
        }
    }

    @Test
    fun resourcesLoadByTheCheckedInIds() {
        assertEquals("Inbox", context.getString(R.string.app_name))
        assertEquals("4.99 € / month", context.getString(R.string.month_subscription, "4.99 €"))
        // Quantity 2 selects the English "other" form, and the trailing 2 fills the count
        // placeholder.
        assertEquals("2 attachments", context.resources.getQuantityString(R.plurals.attachments_count, 2, 2))
        assertTrue(context.getString(R.string.onboarding_title_1).isNotBlank())
        val icon = ContextCompat.getDrawable(context, lv.inbox.mailapp.theme.R.drawable.folder_inbox)
        assertTrue(icon is VectorDrawable)
        val labels = context.resources.getStringArray(R.array.language_array)
        val codes = context.resources.getStringArray(R.array.language_array_values)
        assertEquals(labels.size, codes.size)
        // Each value must already be a bare language code: "lv" maps back to "lv", while a tag
        // with a region such as "en-US" would yield "en" and fail.
        codes.forEach { assertEquals(it, Locale.forLanguageTag(it).language) }
        for (raw in listOf(R.raw.warning, R.raw.calendar, lv.inbox.mailapp.theme.R.raw.light_notifications_lottie)) {
            // A raw file that fails to parse gives a result whose value is null, so a broken
            // animation fails here.
            assertNotNull(LottieCompositionFactory.fromRawResSync(context, raw).value)
        }
    }

    @Test
    fun changelogListsTheInstalledVersion() {
        val changeLog = ChangeLogParser.parseChangeLog(context)
        // first() throws on an empty release list, so a changelog with no releases also fails.
        assertTrue(changeLog.releases.first().changes.isNotEmpty())
        assertTrue(ChangeLogHelper.isCurrentVersionInChangelog(context, changeLog))
    }
}
