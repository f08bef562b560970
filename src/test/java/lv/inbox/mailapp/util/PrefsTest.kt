/*
 * Exercises Prefs over the application's shared preferences: the active-user file that other
 * screens write directly, the default preferences that the settings screen stores, and what
 * dropping an account removes. Raw values are written with commit, which is synchronous, so the
 * Prefs reads that follow see them.
 */
package lv.inbox.mailapp.util

import android.accounts.Account
import android.content.Context
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrefsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = Prefs(context)
    /**
     * The default preferences file, where the settings screen's keys live; tests write raw values
     * here to see how Prefs reads them.
     */
    private val settings = PreferenceManager.getDefaultSharedPreferences(context)
    private val anna = Account("anna@mail.example", "lv.inbox.account")
    private val bob = Account("bob@mail.example", "lv.inbox.account")

    @Test
    fun activeUserIsTheOneTheLauncherWritesForAWidget() {
        // MainActivity stores the widget's account straight into the SHARED_PREFS file.
        context.getSharedPreferences(Prefs.SHARED_PREFS, Context.MODE_PRIVATE).edit()
            .putString(Prefs.ACTIVE_USER, bob.name).commit()
        assertEquals(bob.name, prefs.getActiveUser())
    }

    @Test
    fun selectedAccountIsTheActiveOneTheOnlyOneOrTheUsersChoice() {
        val picked = mutableListOf<String>()
        // Records each callback: a chosen account by its name, and a request to ask the user as
        // "ask" followed by the number of accounts offered.
        val listener = object : Prefs.SelectedAccountListener {
            override fun onAccountRecieved(account: Account) { picked += account.name }
            override fun selectActiveAccount(accounts: Array<Account>) { picked += "ask ${accounts.size}" }
        }
        prefs.getSelectedAccount(arrayOf(anna, bob), listener)
        prefs.getSelectedAccount(arrayOf(bob), listener)
        prefs.setActiveUser(bob.name)
        prefs.getSelectedAccount(arrayOf(anna, bob), listener)
        // Trace: two accounts and no active user ask for a choice ("ask 2"); a single account is
        // taken without asking (bob); once bob is the active user, he is picked from two.
        assertEquals(listOf("ask 2", bob.name, bob.name), picked)
    }

    @Test
    fun settingsDefaultsWhenNothingIsStored() {
        assertTrue(prefs.isPushEnabled())
        assertEquals("", prefs.getRegId())
        assertEquals(Prefs.THEME_DEFAULT, prefs.getThemeMode())
        assertEquals(1, prefs.badge())
        assertEquals(0L, prefs.getThresholdBetweenNotificationsMiliseconds())
        // With nothing stored, the tone falls back to the system's default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, prefs.getNotificationTone())
        assertFalse(prefs.isQuietTime())
    }

    @Test
    fun storedSettingsAreReadUnderTheSettingsScreensKeys() {
        // The threshold is stored as a string and read in seconds: "30" becomes 30 * 1000 = 30_000
        // ms.
        settings.edit().putString(Prefs.KEY_THEME, Prefs.THEME_DARK).putString("ringtone", "")
            .putString("ringtone_threshold", "30").commit()
        assertEquals(Prefs.THEME_DARK, prefs.getThemeMode())
        assertEquals(lv.inbox.mailapp.R.style.Theme_Inbox_Dark, prefs.getTheme())
        assertNull(prefs.getNotificationTone())
        assertEquals(30_000L, prefs.getThresholdBetweenNotificationsMiliseconds())
    }

    @Test
    fun quietTimeSpansMidnightWhenItEndsBeforeItStarts() {
        val now = Calendar.getInstance()
        // Formats the clock time the given number of hours away from now as HH:mm; only the time
        // of day is kept, so a shift past midnight wraps around.
        fun at(hoursFromNow: Int): String {
            val c = now.clone() as Calendar
            c.add(Calendar.HOUR_OF_DAY, hoursFromNow)
            return "%02d:%02d".format(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
        }
        settings.edit().putBoolean("quiet_time", true)
            .putString("quiet_time_from", at(-2)).putString("quiet_time_to", at(2)).commit()
        // Two hours ago to two hours ahead always contains now; at 01:00 that is 23:00 to 03:00,
        // an end before its start, which must still count as quiet.
        assertTrue(prefs.isQuietTime())
        // The same hours the other way round are the rest of the day.
        settings.edit().putString("quiet_time_from", at(2)).putString("quiet_time_to", at(-2)).commit()
        // Swapped, the span starts two hours ahead and ends two hours back, so the quiet span is
        // the other twenty hours, which leave out now.
        assertFalse(prefs.isQuietTime())
    }

    @Test
    fun droppingAnAccountForgetsItsTokenItsSettingsAndTheActiveUser() {
        prefs.setActiveUser(anna.name)
        prefs.setAccessTokenForAccount(anna.name, "t1")
        prefs.setAccessTokenForAccount(bob.name, "t2")
        // The plus flag is kept per account in UserPrefs, and Prefs reads it back for that
        // account.
        UserPrefs(context, anna).setIsPlus(true)
        assertTrue(prefs.isMailPlusAccount(anna))

        // Drops anna's data only; bob's token, set above, must survive.
        Prefs.dropDataForAccount(context, anna)

        assertNull(prefs.getActiveUser())
        assertNull(prefs.getAccessTokenForAccount(anna.name))
        assertEquals("t2", prefs.getAccessTokenForAccount(bob.name))
        assertFalse(prefs.isMailPlusAccount(anna))
    }

    @Test
    fun pendingRowIdsKeepTheirOrder() {
        // With nothing stored, the ids come back as an empty array rather than null.
        assertArrayEquals(longArrayOf(), prefs.getPengingRowIds())
        // Ids are appended, not sorted: 42 stays ahead of 7.
        prefs.putPengingRowid(42)
        prefs.putPengingRowid(7)
        assertArrayEquals(longArrayOf(42, 7), prefs.getPengingRowIds())
    }
}
