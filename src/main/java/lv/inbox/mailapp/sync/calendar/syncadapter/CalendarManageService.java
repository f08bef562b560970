/*
 * Runs calendar maintenance requests on the IntentService worker thread, one intent at a time.
 * onCreate fills the facade factory from the application's Hilt entry point before any intent
 * arrives. onHandleIntent reads the action and the account extra and sends ACTION_RESET to
 * resetLocalCalendars. That method opens a calendar provider client, builds a facade for the
 * account and asks it to reset the local calendars. It then releases the client and reports
 * progress as status strings in local broadcasts.
 */
package lv.inbox.mailapp.sync.calendar.syncadapter;

import android.accounts.Account;
import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.hilt.android.EntryPointAccessors;

import java.net.URISyntaxException;

import javax.inject.Inject;

import lv.inbox.mailapp.sync.AppCalendarEntryPoint;
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface;

/**
 * {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CalendarManageService extends IntentService {
    /**
     * Set in onCreate from the application's {@link AppCalendarEntryPoint}, before any intent is
     * handled; resetLocalCalendars calls it without a null check.
     */
    @Inject
    protected CaldavFacadeInterface.Factory facadeFactory;


    private static final String TAG = CalendarManageService.class.getName();
    /**
     * Receivers registered with LocalBroadcastManager for this action read the status text from
     * the EXTENDED_DATA_STATUS extra.
     */
    public static final String BROADCAST_ACTION = "lv.inbox.mailapp.sync.calendar.syncadapter.CalendarManageService.BROADCAST";
    public static final String EXTENDED_DATA_STATUS = "lv.inbox.mailapp.sync.calendar.syncadapter.CalendarManageService.STATUS";
    public static final String KEY_ACCOUNT = "account";


    /**
     * This is the only action the switch handles, so an intent with any other action is accepted
     * and does nothing.
     */
    public static final String ACTION_RESET = "action_reset";

    public CalendarManageService() {
        super("CalendarManageService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService calls onCreate before it delivers any intent, so the factory is ready when
        // resetLocalCalendars uses it.
        facadeFactory = EntryPointAccessors.fromApplication(getApplicationContext(), AppCalendarEntryPoint.class).caldavFacadeFactory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // The account is read from the KEY_ACCOUNT extra and passed to the facade factory
        // unchanged.
        Account account = intent.getParcelableExtra(KEY_ACCOUNT);

        switch (action) {
            case ACTION_RESET:
                resetLocalCalendars(account);
                break;
        }
    }

    private void resetLocalCalendars(Account account) {
        broadcastMessage("Removing local calendars.");
        // acquireContentProviderClient returns null when no provider answers the URI, which is why
        // both release calls check for null.
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(CalendarContract.Calendars.CONTENT_URI);
        CaldavFacadeInterface cfi;
        try {
            cfi = facadeFactory.create(account, providerClient);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Cannot create caldavfacade");
            if (providerClient != null) providerClient.release();
            return;
        }
        try {
            cfi.resetLocalCalendars();
        } catch (Exception e) {
            Log.e(TAG, "Cannot reset local calendars", e);
        }
        if (providerClient != null) providerClient.release();
        broadcastMessage("Local calendars removed.");
    }

    private void broadcastMessage(String message) {
        Intent intent = new Intent(BROADCAST_ACTION);

        intent.putExtra(EXTENDED_DATA_STATUS, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
