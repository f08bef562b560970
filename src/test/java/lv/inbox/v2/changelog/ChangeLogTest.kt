/*
 * Checks under Robolectric that the changelog dialog is due for a migrated user and is due no
 * longer after it is dismissed. The test sets the legacy_tokens_migrated flag, parses the
 * changelog, and requires both that the helper wants to show it and that it has an entry for the
 * running version. It then composes the dialog and clicks its OK button, whose callback marks the
 * changelog shown.
 */
package lv.inbox.v2.changelog

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import lv.inbox.mailapp.theme.JetPackComposeTheme
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The changelog dialog: a user who came from the older app sees this version's changes once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangeLogTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Runs ahead of the compose rule, so the activity that rule launches is already
        // registered.
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)

    @Test
    fun aMigratedUserSeesThisVersionsChangesOnce() {
        // commit() writes synchronously, so the flag is stored before ChangeLogHelper reads it.
        context.getSharedPreferences("account_migration_prefs", Context.MODE_PRIVATE).edit().putBoolean("legacy_tokens_migrated", true).commit()
        val changeLog = ChangeLogParser.parseChangeLog(context)
        // Both conditions must hold for the dialog to be due: the helper says to show it, and the
        // parsed changelog holds the current version.
        assertTrue(ChangeLogHelper.shouldShowChangelog(context) && ChangeLogHelper.isCurrentVersionInChangelog(context, changeLog))
        var dismissed = false
        compose.setContent {
            // The dismiss callback records that it ran and marks the changelog shown, which is
            // what makes the final check return false.
            JetPackComposeTheme("light") { ChangeLogDialog(changeLog) { dismissed = true; ChangeLogHelper.markChangelogShown(context) } }
        }
        // One entry of the listed changes must contain this line.
        compose.onNodeWithText("Files: browse, upload and share your files.", substring = true).assertExists()
        compose.onNodeWithTag("changelog_ok").performClick()
        assertTrue(dismissed)
        assertFalse(ChangeLogHelper.shouldShowChangelog(context))
    }
}
