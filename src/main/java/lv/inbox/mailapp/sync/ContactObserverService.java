/*
 * Watches the contacts provider and, on each change, records raw contacts edited outside this
 * app's account type, then asks the sync framework to sync contacts for every account of that type
 * that has automatic sync on. start() launches the service, onStartCommand registers the observer
 * on the whole contacts authority, and onDestroy removes it. Change callbacks arrive through a
 * Handler. The import work runs on one background thread shared by all instances, and the
 * isRunning flag drops callbacks that arrive while a pass is in progress.
 */
package lv.inbox.mailapp.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lv.inbox.mailapp.dal.contact.thirdparty.UpdatedContactSetDataSource;
import lv.inbox.mailapp.util.AppConf;

public class ContactObserverService extends Service {

    /**
     * Static and single-threaded, so queued import passes run one after another, even across
     * service instances.
     */
    private static final ExecutorService tpe = Executors.newSingleThreadExecutor();
    /**
     * Volatile because it is written on the executor thread and read in onChange on the Handler's
     * thread.
     */
    private volatile boolean isRunning = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service object,
     * which for an Android service is its main thread, so onChange runs there.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d("lv.inbox.mailapp.sync.ContactObserverService", "ContactObserverService requestSync");
            // Only a pass that has already started is detected, because the flag is set inside the
            // task; callbacks that arrive before the task begins still submit another pass.
            if (isRunning) {
                Log.d("lv.inbox.mailapp.sync.ContactObserverService", "Importer already running");
                return;
            }
            tpe.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d("lv.inbox.mailapp.sync.ContactObserverService", "Running contact importer");
                    isRunning = true;
                    Cursor cursor = null;
                    try {
                        AppConf appConf = AppConf.get(getApplicationContext());
                        //1. Find dirty contacts that are not from our account type

                        UpdatedContactSetDataSource cds = new UpdatedContactSetDataSource(getApplicationContext());
                        // Selects raw contacts still marked dirty whose account type differs from
                        // this app's, so changes made in other accounts; the id is read later from
                        // column 0 of this projection.
                        cursor = getApplicationContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.DIRTY},
                                ContactsContract.RawContacts.ACCOUNT_TYPE + " != ? AND " + ContactsContract.RawContacts.DIRTY + " = 1",
                                new String[]{appConf.getAccountType()},
                                null);

                        // Returning here still runs the finally block, which clears isRunning.
                        if (cursor == null) {
                            return;
                        }

                        Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType(appConf.getAccountType());
                        // Each account with automatic contacts sync gets its own begin/add/end
                        // batch holding every matching id.
                        for (Account account : accounts) {
                            if (ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
                                cds.begin();
                                // Rewinds the cursor so each account walks all rows again; without
                                // it, only the first account would receive any ids.
                                cursor.moveToPosition(-1);
                                while (cursor.moveToNext()) {
                                    long id = cursor.getLong(0);
                                    cds.add(id, account);
                                }
                                cds.end();
                            }
                        }
                        accounts = AccountManager.get(getApplicationContext()).getAccountsByType(appConf.getAccountType());
                        for (Account account : accounts) {
                            if (ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
                                Log.d("lv.inbox.mailapp.sync.ContactObserverService", "Requesting SYNC for: " + account);
                                Bundle bundle = new Bundle();
                                // Flags the request with ContactsSyncAdapterService.CHANGE_SYNC,
                                // so the bundle shows it was raised by a contact change.
                                bundle.putBoolean(ContactsSyncAdapterService.CHANGE_SYNC, true);
                                ContentResolver.requestSync(
                                        account, ContactsContract.AUTHORITY, bundle);
                            }
                        }

                    } finally {
                        isRunning = false;
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });

        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // This is the object that receives interactions from clients.
    private IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("lv.inbox.mailapp.sync.ContactObserverService", "onStartCommand: " + startId);
        // The true argument covers descendant URIs, so any change under the contacts authority
        // fires onChange; START_STICKY asks the system to restart the service after it is killed.
        getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * startService leads to onStartCommand, which is where the observer gets registered.
     */
    public static void start(Context context) {
        Log.d("lv.inbox.mailapp.sync.ContactObserverService", "Starting contact observer service...");
        Intent sIntent = new Intent(context, ContactObserverService.class);
        context.startService(sIntent);
        Log.d("lv.inbox.mailapp.sync.ContactObserverService", "DONE");
    }

}
