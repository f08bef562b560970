/*
 * Drives the calendar sync adapter service through its binder, the way the sync manager calls it,
 * against a stub server and a small in-memory calendar provider, and checks the rows the adapter
 * leaves on the device. The provider must be registered under the calendar authority before the
 * service runs, because the adapter reaches the calendars table through the content resolver. The
 * second test sends the reset action to the calendar management service and checks that only the
 * signed-in account's rows go.
 */
package lv.inbox.mailapp.sync.calendar

import android.accounts.Account
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ISyncContext
import android.content.ISyncAdapter
import android.content.Intent
import android.content.SyncResult
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Process
import android.provider.CalendarContract.AUTHORITY
import android.provider.CalendarContract.Calendars
import androidx.core.content.contentValuesOf
import androidx.core.os.bundleOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import lv.inbox.mailapp.sync.calendar.syncadapter.CalendarManageService
import lv.inbox.mailapp.sync.calendar.syncadapter.CalendarSyncService
import lv.inbox.v2.StubApp
import lv.inbox.v2.logInAtStub
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBinder

/** The calendar sync adapter, started as the system's sync manager starts it, under the Hilt application. */
@RunWith(RobolectricTestRunner::class)
class CalendarSyncServiceTest {
    /**
     * Gives each test its own stub server and sign-in helpers, and closes them afterwards.
     */
    @get:Rule val stub = StubApp()

    /** The device's calendar provider (Robolectric has none): its calendars table, as the adapter uses it. */
    class CalendarProvider : ContentProvider() {
        // SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
        // starts with an empty calendars table; the columns carry no types, so values are stored
        // as the adapter writes them.
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, _sync_id, name, " +
                "calendar_displayName, ownerAccount, calendar_access_level, sync_events, visible)")
        }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            db.query("calendars", projection, selection, args, null, null, order)
        // The new row id is appended to the calendars URI, as inserts into calendars are answered;
        // a failed insert gives -1 as the id.
        override fun insert(uri: Uri, values: ContentValues?) =
            Uri.withAppendedPath(Calendars.CONTENT_URI, db.insert("calendars", null, values).toString())
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete("calendars", selection, args)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun aSyncBringsTheServersCalendarsOntoTheDevice() {
        val account = stub.signIn()
        // A second calendar, made as a calendar client makes one; its name has a letter outside ASCII.
        OkHttpClient().newCall(Request.Builder().url(stub.server.url("calendar.mailservice.example") + "dav/cal/${account.name}/Ģimene/")
            .header("Authorization", "Bearer " + logInAtStub(stub.server, "anna@mail.example", "anna123").accessToken)
            .method("MKCOL", null).build()).execute().close()
        Robolectric.setupContentProvider(CalendarProvider::class.java, AUTHORITY)
        val service = Robolectric.buildService(CalendarSyncService::class.java).create().get()
        // The adapter reports its end through onFinished, so the latch hands the result over to
        // the test thread.
        val done = CountDownLatch(1)
        var result: SyncResult? = null
        // The adapter answers only the system's sync manager.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID)
        // Wrapping the binder from onBind with ISyncAdapter.Stub.asInterface gives the same
        // interface the sync manager calls.
        ISyncAdapter.Stub.asInterface(service.onBind(Intent("android.content.SyncAdapter"))).startSync(object : ISyncContext.Stub() {
            override fun sendHeartbeat() {}
            override fun onFinished(syncResult: SyncResult) { result = syncResult; done.countDown() }
        }, AUTHORITY, account, bundleOf(CalendarSyncService.CHANGE_SYNC to true))
        // If onFinished never arrives within ten seconds, the assertion fails here instead of
        // hanging the test.
        assertTrue(done.await(10, TimeUnit.SECONDS))

        // Two inserts: the server's default calendar and the one made by MKCOL above.
        assertEquals(2L, result!!.stats.numInserts)
        // The selection limits the rows to the test account's calendars.
        stub.context.contentResolver.query(Calendars.CONTENT_URI, arrayOf(Calendars.CALENDAR_DISPLAY_NAME, Calendars._SYNC_ID),
            "${Calendars.ACCOUNT_NAME} = ?", arrayOf(account.name), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("default", it.getString(0))
            // The sync id column holds the calendar's href on the server.
            assertEquals("/dav/cal/anna%40mail.example/default/", it.getString(1))
            assertTrue(it.moveToNext())
            assertEquals("Ģimene", it.getString(0))
        }
    }

    @Test
    fun aCalendarResetRemovesOnlyTheAccountsCalendarsFromTheDevice() {
        val account = stub.signIn()
        Robolectric.setupContentProvider(CalendarProvider::class.java, AUTHORITY)
        // One row for the test account and one for an account of another type, which the reset
        // must leave alone.
        for (a in listOf(account, Account("ilze@gmail.example", "com.google")))
            stub.context.contentResolver.insert(Calendars.CONTENT_URI, contentValuesOf(Calendars.ACCOUNT_NAME to a.name, Calendars.ACCOUNT_TYPE to a.type))
        val intent = Intent(stub.context, CalendarManageService::class.java).setAction(CalendarManageService.ACTION_RESET)
            .putExtra(CalendarManageService.KEY_ACCOUNT, account)
        // The service's worker thread handles the intent; here the test thread does.
        Robolectric.buildService(CalendarManageService::class.java, intent).create().get().onHandleIntent(intent)

        stub.context.contentResolver.query(Calendars.CONTENT_URI, arrayOf(Calendars.ACCOUNT_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("ilze@gmail.example", it.getString(0))
            // A count of 1 shows the test account's row is gone, not just ordered after the other
            // one.
            assertEquals(1, it.count)
        }
    }
}
