/*
 * Records, for one account, the raw contacts of account types other than the app's, adding each id
 * to ContactSyncSupportProviderClient. While ContactImporterInit reports that it is not
 * initialized, each recorded id is also marked with setDone. initialize runs after the loop.
 * ContactsSyncAdapterService calls run after its syncs and catches anything run throws.
 */
package lv.inbox.mailapp.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import lv.inbox.mailapp.dal.contact.thirdparty.ContactSyncSupportProviderClient;
import lv.inbox.mailapp.util.AppConf;

public class ContactObservingImporter {

  private static final String TAG = "ContactObservingImporter";

  private final Context context;

  public ContactObservingImporter(Context context) {
    this.context = context;
  }

  public void run(Account account) {
    ContactSyncSupportProviderClient contactSyncSupportProviderClient = new ContactSyncSupportProviderClient(context);
    ContactImporterInit contactImporterInit = new ContactImporterInit(context, account);
    Cursor c = null;
    try {
      // Deleted rows are excluded, and so are rows whose account type is null, because null fails
      // the != test in SQL.
      c = context.getContentResolver().query(
              ContactsContract.RawContacts.CONTENT_URI,
              new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
              ContactsContract.RawContacts.ACCOUNT_TYPE
                      + " != ? AND "
                      + ContactsContract.RawContacts.DELETED
                      + " != 1",
              new String[]{
                      new AppConf(context).getAccountType(),
              },
              null
      );
      if (c == null) return;
      while (c.moveToNext()) {
        // The check does not depend on the row. With automatic contact sync off, every row is
        // skipped, yet initialize still runs after the loop.
        if (!ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
          Log.d(TAG, "Auto sync not set for " + account.name);
          continue;
        }
        long id = c.getLong(0);
        try {
          contactSyncSupportProviderClient.add(id, account);
          if (!contactImporterInit.isInitialized()) {
            contactSyncSupportProviderClient.setDone(account, id);
          }
        } catch (RemoteException e) {
          // A RemoteException ends the loop before initialize is reached; the finally block still
          // closes the cursor.
          throw new RuntimeException(e);
        }
      }
      contactImporterInit.initialize();
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }
}
