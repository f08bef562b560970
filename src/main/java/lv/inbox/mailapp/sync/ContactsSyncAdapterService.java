/*
 * Runs contact sync for the Android sync framework through the adapter that onBind exposes. Each
 * run checks that the new contact sync is enabled and that the account still exists. It waits up
 * to 30 seconds on BaseApplication's token-migration latch, gets a token from SyncTokenHelper and
 * runs a ContactSyncer. After a successful sync, ids that ContactSyncSupportProviderClient reports
 * for the account are copied into its address book when they come from another account type, and
 * each id is marked done. ContactObservingImporter.run then records contacts for later imports.
 */
package lv.inbox.mailapp.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import dagger.hilt.android.AndroidEntryPoint;
import dagger.hilt.android.EntryPointAccessors;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lv.inbox.mailapp.dal.contact.thirdparty.ContactSyncSupportProviderClient;
import lv.inbox.mailapp.sync.contacts.LocalAddressBook;
import lv.inbox.mailapp.sync.contacts.entity.Contact;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.BaseApplication;
import lv.inbox.v2.rest.UserAuthentication;
import lv.inbox.v2.sync.SyncTokenHelper;
import lv.inbox.v2.sync.contacts.ContactSyncer;

@AndroidEntryPoint
public class ContactsSyncAdapterService extends Hilt_ContactsSyncAdapterService {
    private static final String KEY_LAST_SYNC = "last_sync";
    private static final String TAG = ContactsSyncAdapterService.class.getName();

    /**
     * Assigned in onCreate from the application-level entry point.
     */
    protected ContactSyncer.Factory contactSyncerFactory;
    protected LocalAddressBook.Factory localAddressBookFactory;
    protected ContactObservingImporter importer;
    protected AppConf appConf;
    protected SyncTokenHelper syncTokenHelper;
    public static String CHANGE_SYNC = "change_sync";

    private ContactsSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        // The adapter is created last, with autoInitialize false. onBind hands out its binder, so
        // onBind relies on onCreate having run.
        AppContactsEntryPoint entryPoint = EntryPointAccessors.fromApplication(getApplicationContext(), AppContactsEntryPoint.class);
        contactSyncerFactory = entryPoint.contactSyncerFactory();
        localAddressBookFactory = entryPoint.localAddressBookFactory();
        importer = entryPoint.contactObservingImporter();
        appConf = entryPoint.appConf();
        syncTokenHelper = new SyncTokenHelper(getApplicationContext(), entryPoint.tokenRefreshCoordinator());
        syncAdapter = new ContactsSyncAdapter(getApplicationContext(), false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

        /**
         * Set again by each onPerformSync, so onSyncCanceled can cancel the syncer of the running
         * sync; it stays null until a sync first gets a token.
         */
        private ContactSyncer syncer;

        public ContactsSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onSyncCanceled() {
            if (syncer != null) {
                syncer.cancel();
            }
            super.onSyncCanceled();
        }

        @Override
        public void onPerformSync(
                Account account,
                Bundle extras,
                String authority,
                ContentProviderClient provider,
                SyncResult syncResult
        ) {
            // Nothing runs, not even the importer, when the new contact sync is disabled or the
            // account is no longer registered.
            if (!appConf.isNewContactSyncEnabled()) return;
            if (!accountExists(account)) return;

            // Wait for token migration to complete before proceeding
            try {
                // await returns false when 30 seconds pass without the latch reaching zero; the
                // sync then goes on with whatever token state exists.
                if (!BaseApplication.migrationCompleteLatch.await(30, TimeUnit.SECONDS)) {
                    Log.e(TAG, "Token migration did not complete within 30 seconds - proceeding anyway (may fail)");
                } else {
                    Log.d(TAG, "Token migration complete - proceeding with sync");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for token migration", e);
                Thread.currentThread().interrupt();
                return;
            }

            // Only logged; it does not change the flow.
            boolean isSyncActive = ContentResolver.isSyncActive(account, authority);
            Log.d(TAG, "onPerformSync: " + isSyncActive);

            String token;
            boolean syncSuccess = false;
            try {
                // Use SyncTokenHelper to obtain a valid token
                token = syncTokenHelper.getValidToken(account);

                // This return, like the in-progress return below, skips both the contact import
                // and the importer run.
                if (token == null || token.isEmpty()) {
                    Log.e(TAG, "Token is null or empty after refresh attempt - skipping sync for " + account.name);
                    return;
                }

                this.syncer = contactSyncerFactory.create(
                        new UserAuthentication(account, token),
                        syncResult
                );
                if (syncer.inProgress()) {
                    Log.d(TAG, "inProgress - returning");
                    return;
                }
                // Exceptions are recorded in syncResult as I/O errors, alongside what the syncer
                // writes into syncResult.
                syncer.performSync(new UserAuthentication(account, token));
                syncSuccess = true;
            } catch (Exception e) {
                Log.d(TAG, "Failed to sync contacts", e);
                // A failure here blocks doContactImport below, but importer.run still runs.
                syncResult.stats.numIoExceptions++;
                syncSuccess = false;
            }
            Log.d(TAG, "Finished sync, syncSuccess=" + syncSuccess);
            if (syncSuccess && isEligibleForContactImport(account)) {
                doContactImport(account, 0);
            }
            // Exceptions from the importer, including its wrapped RemoteException, are logged and
            // do not fail the sync.
            try {
                importer.run(account);
            } catch (Exception e) {
                Log.e(TAG, "Failed to run contact import", e);
            }
        }

        /**
         * Matches by name among the accounts of the same type that AccountManager holds, so a sync
         * for a removed account stops early.
         */
        private boolean accountExists(Account account) {
            AccountManager accountManager = AccountManager.get(getContext());
            Account[] accountList = accountManager.getAccountsByType(account.type);
            for (Account myAcc: accountList) {
                if (myAcc.name.equals(account.name)) return true;
            }
            return false;
        }

        /**
         * i counts attempts. A failure outside the per-contact loop sleeps i seconds and recurses,
         * so attempts 0 to 11 are made with waits of 0, 1, …, 10 seconds, 55 in all. The failure
         * at i = 11 is then logged and dropped.
         */
        private void doContactImport(Account account, int i) {
            Log.d(TAG, "DOING IMPORRT: " + account);
            try {
                ContactSyncSupportProviderClient contactSyncSupportProviderClient = new ContactSyncSupportProviderClient(getContext());
                long[] contactIds = contactSyncSupportProviderClient.findNewByAccount(account);
                Log.d(TAG, "FOUND FOR IMPORT: " + Arrays.toString(contactIds) + ", len: " + contactIds.length);
                for (long contactId: contactIds) {
                    try {
                        Log.d(TAG, "IMPORTING : " + contactId + " for " + account.name);
                        addConctactByIdToAccount(contactId, account);
                    } catch (Exception e) {
                        Log.d(TAG, "Error importing contact!", e);
                    }
                    // setDone runs even when importing this contact threw, so a contact that
                    // failed is still marked done. A throw from setDone itself restarts the whole
                    // import through the retry path.
                    contactSyncSupportProviderClient.setDone(account, contactId);
                }
            } catch (Exception e) {
                if (i > 10) {
                    Log.e(TAG, "Failed after try: " + i + ", whle importing contacts for: " + account, e);
                } else {
                    try {
                        Thread.sleep(i * 1000);
                    } catch (InterruptedException ee) {
                        // The interrupt is logged, the flag is restored and retrying stops.
                        Log.e(TAG, "Interrupted while sleep before retry: " + i, e);
                        Thread.currentThread().interrupt();
                        return;
                    }
                    doContactImport(account, i + 1);
                }
            }
        }

        /**
         * Returns the account that owns the raw contact, or null when the query gives no cursor or
         * no row.
         */
        private Account getContactOwner(long contactId) {
            String selection = ContactsContract.RawContacts._ID + " = ?";
            String[] selectionArgs = new String[] {Long.toString(contactId)};

            Cursor c = getContext().getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE
                    },
                    selection, selectionArgs, null
            );
            if (c == null) return null;
            c.moveToFirst();
            try {
                // no matching raw contact
                if (!c.moveToFirst()) {
                    return null;
                }

                // read fields
                String accountName = c.getString(0);
                String accountType = c.getString(1);
                return new Account(accountName, accountType);
            } finally {
                c.close();
            }
        }

        /**
         * Copies a raw contact of another account type into this account's address book. It reads
         * through the export book and writes through the import book.
         */
        private void addConctactByIdToAccount(
                long contactId,
                Account me
        ) throws Exception {
            LocalAddressBook lab = localAddressBookFactory.createForExport(me);
            LocalAddressBook lab4import = localAddressBookFactory.createForImport(me);
            try {
            Account owner = getContactOwner(contactId);
            if (owner == null) {
                Log.d(TAG, "Owner is null, skipping contact " + contactId);
                return;
            }
            Log.d(TAG, "Owner: " + owner + ", me: " + me);
            // Contacts that already belong to this account type are not copied.
            if (owner.type.equals(me.type)) return;

            Contact contact = lab.findById(contactId, true);
            // Only visible and importable contacts are copied. The copy has its remote name
            // cleared, then goes through addIfNotExists and commit.
            if (contact.isVisible() && contact.isImportable()
            ) {
                Log.d(TAG, "Adding contact: " + contact.toString());
                contact.setRemoteName(null);
                lab4import.addIfNotExists(contact);
                lab4import.commit();
            } else {
                Log.d(TAG, "Skipping " + contact.toString());
            }
            } finally {
                // Both books are released on every path, including the early returns above.
                lab.release();
                lab4import.release();
            }
        }

        /**
         * The only condition is a non-null account.
         */
        private boolean isEligibleForContactImport(Account account) {
            return account != null;
        }
    }
}
