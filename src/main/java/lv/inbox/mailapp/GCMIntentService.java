/*
 * Handles push messages from Google Cloud Messaging that are delivered by GcmBroadcastReceiver.
 * Send-error and deleted notices are only logged. Data messages are acted on only while push is
 * enabled in Prefs. An "action" extra of "ads" switches the ads preference. Otherwise the message
 * asks for a mail sync of one account's folder, and a message with no extras syncs INBOX on every
 * account. The service binds to ApplicationStateService for its whole lifetime, but it uses the
 * app's active state only in a log line.
 */
package lv.inbox.mailapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import lv.inbox.mailapp.sync.MailSyncAdapter;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;

public class GCMIntentService extends IntentService {
	private static final String TAG = GCMIntentService.class.getName();
	public static final String FROM_PUSH = "from_push";
	public static final String NEW_MAIL = "notification.NEW_MAIL";
	private Prefs prefs;

	private ApplicationStateService applicationStateService;
	private AppConf appConf;

	/**
	 * Casts the binder to ApplicationStateService.LocalBinder, so this works only for an
	 * in-process service. The field stays null until the connection completes.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cn, IBinder service) {
			GCMIntentService.this.applicationStateService = ((ApplicationStateService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName cn) {
			applicationStateService = null;
		}
	};

	public GCMIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Returns false both before the binding completes and when the state service reports the app
	 * as inactive.
	 */
	private boolean isActive() {
		return applicationStateService != null
				&& applicationStateService.isActive();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appConf = AppConf.get(getApplicationContext());
		Log.d(TAG, "onCreate");
		prefs = new Prefs(getApplicationContext());
		// BIND_AUTO_CREATE starts the state service if needed. The binding lasts until onDestroy
		// unbinds it.
		bindService(new Intent(this, ApplicationStateService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An intent with empty extras skips every branch and only reaches the wakeful completion
		// below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.d(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.d(TAG, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.d(TAG, "Received: " + extras.toString());
				onMessage(getApplicationContext(), intent);
			}
		}
		// Runs for every intent, whatever its type, so the wake lock taken by the receiver is
		// always released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void onMessage(Context context, Intent intent) {
		Log.d(TAG, "GCM Message recieved, state: " + isActive());

		Bundle extras = intent.getExtras();
		// Checked on each message, so turning push off ignores incoming messages without
		// unregistering the device.
		if (!prefs.isPushEnabled()){
			Log.w(TAG, "Push is disabled, but got message");
		} else {
			if (extras == null){
				Log.e(TAG, "NULL extras recieved, sync all accounts");
				requestSyncAllAcconts();
			} else {
				Log.d(TAG, "Push extras: " + extras);
				
				// Any non-null action suppresses the sync, and only "ads" is handled.
				// Boolean.parseBoolean treats a missing value or anything but "true" (ignoring
				// case) as false, which disables ads.
				String action  = extras.getString("action");
				if (action!=null){
					if (action.equals("ads")){
						String value = extras.getString("value");
						prefs.setAdsEnabled(Boolean.parseBoolean(value));
					}
				} else {
					String email = extras.getString("email");
					String mailbox = extras.getString("mailbox");					
					requestSyncAccount(email, mailbox);
				}				
			}		
		}
	}

	/**
	 * A folder equal to "INBOX/spam", ignoring case, is never synced. The bundle marks the sync as
	 * push-triggered and passes the folder under "FOLDER_KEY" for MailSyncAdapter.
	 */
	private void requestSyncAccount(Account account, String mailbox) {
		
		Log.d(TAG, "requestSyncAccount requestSync");
		if (!"INBOX/spam".equalsIgnoreCase(mailbox)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean(FROM_PUSH, true);
			bundle.putString("FOLDER_KEY", mailbox);
			MailSyncAdapter.requestSync(account, appConf.getContentAuthority(), bundle);
		}
	}

	/**
	 * Matches names exactly among accounts of the configured type. An unknown or missing email
	 * matches nothing, so no sync is requested.
	 */
	private void requestSyncAccount(String accountName, String mailbox) {
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType(appConf.getAccountType());
		for (Account ac : accounts) {
			if (ac.name.equals(accountName)) {
				requestSyncAccount(ac, mailbox);
			}
		}
	}
	
	private void requestSyncAllAcconts(){
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType(appConf.getAccountType());
		for (Account ac : accounts) {
			requestSyncAccount(ac, "INBOX");
		}
	}
}
