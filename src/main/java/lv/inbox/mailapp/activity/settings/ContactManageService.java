/*
 * Runs contact maintenance jobs in the background, chosen by the incoming intent's action:
 * importing contacts from other accounts into one account, clearing the remote contact store
 * through the REST API, or clearing local contacts and requesting a fresh sync. onCreate sets up a
 * low-importance notification and puts the service in the foreground before any intent is handled.
 * Each job first builds a SyncerWiring from the target account's cached "Bearer" token, which
 * supplies the injected contact syncer and the REST contact service. Progress and errors are
 * reported as plain text through local broadcasts under BROADCAST_ACTION, with the text under
 * EXTENDED_DATA_STATUS.
 */
package lv.inbox.mailapp.activity.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.dmstocking.optional.java.util.Optional;

import dagger.hilt.android.AndroidEntryPoint;

import java.io.IOException;

import javax.inject.Inject;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.rest.HttpException;
import lv.inbox.mailapp.rest.retrofit.ContactApiService;
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.sync.contacts.LocalAddressBook;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.rest.UserAuthentication;
import lv.inbox.v2.sync.contacts.ContactSyncer;

@AndroidEntryPoint
public class ContactManageService extends Hilt_ContactManageService {

  private static final String TAG = ContactManageService.class.getName();

  /**
   * Receivers register for this action; each broadcast carries one status line under
   * EXTENDED_DATA_STATUS.
   */
  public static final String BROADCAST_ACTION =
          "lv.inbox.mailapp.activity.settings.ContactManageService.BROADCAST";

  public static final String EXTENDED_DATA_STATUS =
          "lv.inbox.mailapp.activity.settings.ContactManageService.STATUS";

  public static final String ACTION_IMPORT = "action_import";
  public static final String KEY_IMPORT_FROM = "key_import_from";
  /**
   * Despite its value, this key carries the target account for all three actions, not only for
   * import.
   */
  public static final String KEY_ACCOUNT = "key_import_to";

  public static final String ACTION_RESET_REMOTE = "action_clear_remote";
  public static final String ACTION_RESET_LOCAL = "action_clear_local";

  /**
   * SyncerWiring reads these injected fields, so they must be set before any job runs.
   */
  @Inject protected ContactSyncer.Factory contactSyncerFactory;
  @Inject protected LocalAddressBook.Factory localAddressBookFactory;
  @Inject protected ServiceBuilder.Factory serviceBuilderFactory;
  @Inject protected AppConf appConf;

  public ContactManageService() {
    super("ContactManageService");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    String channelId = "contacts_channel";
    // Notification channels exist only from Android 8; on older versions channelId is ignored by
    // the builder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel chan = new NotificationChannel(channelId, "Contacts Sync", NotificationManager.IMPORTANCE_LOW);
      chan.setDescription("Used for synchronizing contacts in background");
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(chan);
    }

    Notification notification = new NotificationCompat.Builder(this, channelId)
            .setContentTitle("Contact sync")
            .setContentText("Synchronizing contacts...")
            .setSmallIcon(R.drawable.notification_icon)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build();

    // From Android 10 the foreground call also declares the data-sync service type; both branches
    // use notification id 1.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    } else {
      startForeground(1, notification);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onHandleIntent(Intent intent) {
    Account account;

    // The intent must carry an action: an unknown action does nothing, and a null action makes the
    // String switch throw NullPointerException.
    switch (intent.getAction()) {
      case ACTION_IMPORT:
        account = intent.getParcelableExtra(KEY_ACCOUNT);
        // The array extra comes back as Parcelable[] and cannot be cast to Account[] as a whole,
        // so each element is cast into a new array; KEY_IMPORT_FROM must be present, or the length
        // read fails.
        Parcelable[] tempAccounts = intent.getParcelableArrayExtra(KEY_IMPORT_FROM);
        Account[] accounts = new Account[tempAccounts.length];
        for (int i = 0; i < tempAccounts.length; i++) {
          accounts[i] = (Account) tempAccounts[i];
        }
        importFrom(accounts, account);
        break;
      case ACTION_RESET_REMOTE:
        account = intent.getParcelableExtra(KEY_ACCOUNT);
        // Remote-reset failures are only logged, while local-reset failures are broadcast;
        // importFrom catches its own errors.
        try {
          resetRemote(account);
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
        break;
      case ACTION_RESET_LOCAL:
        account = intent.getParcelableExtra(KEY_ACCOUNT);
        try {
          resetLocal(account);
        } catch (Exception e) {
          broadcastMessage("Error handling: " + e.getMessage());
        }
        break;
    }
  }

  /**
   * LocalBroadcastManager delivers the status only to receivers inside this app's process.
   */
  private void broadcastMessage(String message) {
    Intent intent = new Intent(BROADCAST_ACTION);
    intent.putExtra(EXTENDED_DATA_STATUS, message);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * Order matters: the syncer's local state is cleared, then the local address book, and only then
   * is a sync requested with default options (the empty bundle) so contacts are fetched again.
   */
  private void resetLocal(Account account) throws AuthenticatorException, OperationCanceledException, IOException {
    SyncerWiring wiring = new SyncerWiring(this, account);
    broadcastMessage("Removing local contacts");
    wiring.syncer.resetLocal();

    LocalAddressBook localAddressBook = localAddressBookFactory.createLocal(account);
    localAddressBook.resetLocal();
    broadcastMessage("Local contacts has been reset");
    broadcastMessage("Requesting Sync");
    Bundle bundle = new Bundle();
    ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
    broadcastMessage("Done");
  }

  /**
   * Each value the reset call emits broadcasts a success line; an error broadcasts its message
   * instead.
   */
  private void resetRemote(Account account) throws AuthenticatorException, OperationCanceledException, IOException, HttpException {
    broadcastMessage("Resetting remote for account: " + account.name);
    SyncerWiring wiring = new SyncerWiring(this, account);
    wiring.service.reset().subscribe(
            s -> broadcastMessage("Remote contacts has been reset"),
            e -> broadcastMessage("Remote error: " + e.getMessage())
    ).unsubscribe();
  }

  /**
   * Every imported contact is reported by display name; "Import finished" is broadcast even after
   * a caught failure.
   */
  private void importFrom(Account[] accounts, Account account) {
    broadcastMessage("Starting import");

    try {
      SyncerWiring wiring = new SyncerWiring(this, account);
      wiring.syncer.importFrom(accounts, contact -> broadcastMessage("Imported: " + contact.getDisplayName()));
    } catch (Exception e) {
      broadcastMessage("Got error on import: " + e.getMessage());
      Log.e(TAG, e.getMessage(), e);
    }

    broadcastMessage("Import finished");
  }

  /**
   * An inner class, so it can reach the enclosing service's injected factories; peekAuthToken only
   * returns a token already cached by AccountManager and may return null.
   */
  public class SyncerWiring {
    private final ContactSyncer syncer;
    private final ContactApiService service;

    public SyncerWiring(Context context, Account account) throws AuthenticatorException, OperationCanceledException, IOException {
      AccountManager accountManager = AccountManager.get(context);
      String accessTokenString = accountManager.peekAuthToken(account, "Bearer");

      UserAuthentication authentication = new UserAuthentication(account, accessTokenString);
      syncer = contactSyncerFactory.create(authentication, null);
      service = serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(account)).build(ContactApiService.class);
    }
  }
}
