/*
 * Checks that LanguageContextWrapper.create stores the chosen language as the user's preference
 * and returns a context whose configuration uses that language. The original context keeps the
 * en-US locale that the qualifiers set.
 */
package lv.inbox.mailapp.activity.main

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "en-rUS")
class LanguageContextWrapperTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theChosenLanguageIsKeptForTheNextActivityAndAppliedToItsContext() {
        // No language has been chosen yet, so the stored preference reads as empty.
        assertEquals("", LanguageContextWrapper.getUserPreferLanguage(context))

        val latvian = LanguageContextWrapper.create(context, "lv")

        assertEquals("lv", LanguageContextWrapper.getUserPreferLanguage(context))
        assertEquals("lv", LanguageContextWrapper.systemLocal(latvian.resources.configuration).language)
        // create must not alter the configuration of the context it was given.
        assertEquals("en", LanguageContextWrapper.systemLocal(context.resources.configuration).language)
    }
}
