/*
 * Checks SettingsDataStoreImpl against the preferences DataStore it reads: the defaults it gives
 * for an empty store, and the values it returns after the Save… edit functions have written to
 * that store. Both tests start from a store emptied in clearStore, and each flow is read once with
 * first().
 */
package lv.inbox.v2.settings

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.SaveCalendarSyncStatus
import lv.inbox.v2.SaveContactSyncStatus
import lv.inbox.v2.SaveNotificationPermission
import lv.inbox.v2.SaveTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsDataStoreImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Built once per test from the application context; the tests write through context.dataStore,
     * and the assertions show this is the store it reads.
     */
    private val settings = SettingsDataStoreImpl(context)

    @Before
    fun clearStore() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    @Test
    fun unsetSettingsReadTheDefaultsTheSettingsScreenShows() = runBlocking {
        assertFalse(settings.pushNotifications.first())
        assertTrue(settings.silentMode.first())
        assertEquals("22:00", settings.startTime.first())
        assertEquals("08:00", settings.endTime.first())
        // The language default is the device locale's language, not a fixed code.
        assertEquals(Locale.getDefault().language, settings.language.first())
        // sendAttachment defaults to 1 for an unset store.
        assertEquals(1, settings.sendAttachment.first())
        assertEquals("modern", settings.messageListLeadingStyle.first())
        assertEquals("default", settings.theme.first())
    }

    @Test
    fun whatTheApplicationSavesIsWhatTheSettingsRead() = runBlocking {
        // The writes BaseApplication makes at start-up, through the same store.
        context.dataStore.edit(SaveNotificationPermission(true))
        context.dataStore.edit(SaveContactSyncStatus(true))
        context.dataStore.edit(SaveCalendarSyncStatus(true))
        context.dataStore.edit(SaveTheme("dark"))

        assertTrue(settings.pushNotifications.first())
        assertTrue(settings.isContactSync.first())
        assertTrue(settings.isCalendarSync.first())
        assertEquals("dark", settings.theme.first())
    }
}
