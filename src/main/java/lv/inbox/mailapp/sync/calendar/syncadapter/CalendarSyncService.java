/*
 * Runs the calendar sync adapter. onCreate takes the facade factory and token coordinator from the
 * Hilt entry point, and onBind hands the framework the adapter's binder. Each sync checks for a
 * valid token and collects the _SYNC_IDs of the account's local calendars. It then fetches the
 * server's calendar list through a facade made for this account and provider, and inserts each
 * server calendar whose href is not yet stored. Nothing is updated or deleted, and failures are
 * recorded in SyncResult stats, not thrown.
 */
package lv.inbox.mailapp.sync.calendar.syncadapter;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.util.Log;

import dagger.hilt.android.EntryPointAccessors;

import java.util.HashSet;
import java.util.Set;

import lv.inbox.mailapp.sync.AppCalendarEntryPoint;
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface;
import lv.inbox.v2.sync.SyncTokenHelper;

/**
 * The calendar sync adapter: each sync adds to the calendar provider the account's server
 * calendars it does not hold yet (a calendar's _SYNC_ID is its href on the server).
 */
public class CalendarSyncService extends Service {
    private static final String TAG = CalendarSyncService.class.getName();
    public static String CHANGE_SYNC = "change_sync";

    private CaldavFacadeInterface.Factory facadeFactory;
    private SyncTokenHelper syncTokenHelper;
    private CalendarSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCalendarEntryPoint entryPoint = EntryPointAccessors.fromApplication(getApplicationContext(), AppCalendarEntryPoint.class);
        facadeFactory = entryPoint.caldavFacadeFactory();
        // The helper is built with the application context and the entry point's token refresh
        // coordinator.
        syncTokenHelper = new SyncTokenHelper(getApplicationContext(), entryPoint.tokenRefreshCoordinator());
        // The adapter is created once per service instance, so every bind returns the same binder.
        syncAdapter = new CalendarSyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so syncAdapter is set here.
        return syncAdapter.getSyncAdapterBinder();
    }

    class CalendarSyncAdapter extends AbstractThreadedSyncAdapter {

        CalendarSyncAdapter(Context context) {
            // autoInitialize is false, so the adapter does not mark itself syncable on an
            // initialize request.
            super(context, false);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
            // This one URI serves both the query and the inserts. The account parameters and the
            // sync adapter flag let the provider accept inserted calendars for this account.
            Uri calendars = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                    .build();
            try {
                // Without a valid token, the sync records an auth exception and returns before
                // reading the provider or calling the server.
                if (syncTokenHelper.getValidToken(account) == null) {
                    syncResult.stats.numAuthExceptions++;
                    return;
                }
                Set<String> local = new HashSet<>();
                // try-with-resources closes the cursor. A null cursor leaves the set empty, so
                // every server calendar is then inserted.
                try (Cursor c = provider.query(calendars, new String[]{CalendarContract.Calendars._SYNC_ID},
                        CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                        new String[]{account.name, account.type}, null)) {
                    while (c != null && c.moveToNext()) local.add(c.getString(0));
                }
                for (CaldavFacadeInterface.Calendar calendar : facadeFactory.create(account, provider).getCalendarList(getContext()).getCalendarList()) {
                    // Example: if local holds "/dav/u/work/" and the server lists that and
                    // "/dav/u/home/", only home is inserted and numInserts grows by 1. Calendars
                    // gone from the server stay on the device.
                    if (local.contains(calendar.href)) continue;
                    // A calendar without a display name uses its href for both NAME and
                    // CALENDAR_DISPLAY_NAME.
                    String name = calendar.displayName == null ? calendar.href : calendar.displayName;
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
                    values.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
                    values.put(CalendarContract.Calendars._SYNC_ID, calendar.href);
                    values.put(CalendarContract.Calendars.NAME, name);
                    values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
                    values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
                    // The account gets owner access, and its events are set to sync and be shown.
                    values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
                    values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
                    values.put(CalendarContract.Calendars.VISIBLE, 1);
                    // Inserts are made one at a time, so calendars inserted before a later failure
                    // stay in place.
                    provider.insert(calendars, values);
                    syncResult.stats.numInserts++;
                }
            } catch (Exception e) {
                // Any failure from the facade, network, XML or provider ends this sync and is
                // counted as an IO exception.
                Log.e(TAG, "Failed to sync calendars for " + account.name, e);
                syncResult.stats.numIoExceptions++;
            }
        }
    }
}
