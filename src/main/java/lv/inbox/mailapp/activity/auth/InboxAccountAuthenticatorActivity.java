/*
 * Signs a user in through OAuth in a WebView. When a loaded page URL contains "code=", a
 * background task exchanges the code for tokens, reads the mailbox info to learn the email and
 * plus status, makes that email the active user, starts push registration and builds a result
 * intent. Back on the main thread, a new account is created with its access token after the user
 * answers a contacts-sync question. When re-authenticating, only the account's password is
 * updated. The result goes to AccountManager through setAccountAuthenticatorResult.
 */
package lv.inbox.mailapp.activity.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.notification.NotificationRegistrant;
import lv.inbox.mailapp.rest.MailRestClient;
import lv.inbox.mailapp.rest.model.RestResource;
import lv.inbox.mailapp.rest.model.RestResultOfMailboxInfo;
import lv.inbox.mailapp.sync.ContactsSyncAdapterService;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.GaTracker;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.UserPrefs;
import lv.inbox.mailapp.widget.FullScreenLoadingProgress;

/**
 * Activity which displays login screen to the user.
 */
public class InboxAccountAuthenticatorActivity extends AccountAuthenticatorActivity {

	private static final String TAG = InboxAccountAuthenticatorActivity.class.getName();
	private AccountManager accountManager;
	private FullScreenLoadingProgress loading;
	private Prefs prefs;
	private AppConf appConf;
	
	/**
	 * Created in onCreate, which runs before onStart and onStop use it.
	 */
	private GaTracker tracker;
	
	@Override
	public void onStart() {
		super.onStart();
		tracker.trackActivityStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		tracker.trackActivityStop();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new GaTracker(this, getString(R.string.ga_trackingId));
		accountManager = AccountManager.get(this);
		
		
		loading = new FullScreenLoadingProgress(this);
		prefs = new Prefs(this);
		appConf = AppConf.get(getApplicationContext());
		Log.i(TAG, "Starting task to retrieve request token.");
		setTitle(R.string.authorization);
		WebView wv = new WebView(this);
		// JavaScript is turned on for the pages served from the authorize endpoint.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.show();
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.hide();
				Log.d(TAG, "InboxAccountAuthenticatorActivity onPageFinished");

				// Checked on every finished page, so the redirect carrying the code is what
				// triggers the token exchange.
				if (url.contains("code=")) {
					Log.d(TAG, "Found uri with authorization code");
					final String code = extractCode(url);
					Log.d(TAG, "Retrieved code");

					new AsyncTask<Void, Void, Intent>() {

						@Override
						protected Intent doInBackground(Void... arg0) {
							Intent intent;
							OauthTokenRequester requester = new OauthTokenRequester(appConf, getApplicationContext());

							try {
								OauthTokenRequester.AccessToken token = requester.getAccessTokenByCode(code);
								// No account name is passed because the email is not known until
								// getMailboxInfo returns.
								final MailRestClient restClient = new MailRestClient(new RestResource(appConf, null, token.getAccessToken()), getApplicationContext());
								
								
								RestResultOfMailboxInfo mailboxInfo = restClient.getMailboxInfo();
								String accountName = mailboxInfo.getResult().getEmail();
								intent = new Intent();
								intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mailboxInfo.getResult().getEmail());
								intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, appConf.getAccountType());
								intent.putExtra(AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
								// The refresh token travels under "PARAM_USER_PASS" and is later
								// stored as the account password.
								intent.putExtra("PARAM_USER_PASS", token.getRefreshToken());
								intent.putExtra("PARAM_IS_PLUS_USER", mailboxInfo.getResult().isPlus());
								
								prefs.setActiveUser(mailboxInfo.getResult().getEmail());
								Account account = new Account(accountName, appConf.getAccountType());
								UserPrefs userPrefs = new UserPrefs(getApplicationContext(), account);								
								NotificationRegistrant registrant = new NotificationRegistrant(account, getApplicationContext(), prefs, userPrefs, appConf);
								// Registration runs asynchronously. Its outcome is only logged and
								// does not affect the login result.
								registrant.registerAsync(new NotificationRegistrant.RegistrationListener(){
									@Override
									public void onRegistration(String regid) {
										Log.d(TAG, "Succefullty registered: " + regid);
									}
									@Override
									public void onError() {
										Log.d(TAG, "Error registering with google");
									}									
								});

							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								intent = null;
							}
							return intent;
						}

						@Override
						protected void onPostExecute(Intent intent) {
							if (intent == null) {
								// Cancels with null data.
								setResult(RESULT_CANCELED, intent);
								finish();
							} else {
								String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
								String accountPassword = intent.getStringExtra("PARAM_USER_PASS");
								boolean isPlus = intent.getBooleanExtra("PARAM_IS_PLUS_USER", false);
								final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

								// The caller marks a new-account flow with the
								// "ARG_IS_ADDING_NEW_ACCOUNT" extra on this activity's intent.
								// Without it, the re-authentication branch runs.
								if (getIntent().getBooleanExtra("ARG_IS_ADDING_NEW_ACCOUNT", false)) {
									String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
									String authtokenType = appConf.getAccountType();

									/*
									 * We should ask user wether contact
									 * synchronization should be started from.
									 */

									// Creating the account on the device and
									// setting the auth token we got
									accountManager.addAccountExplicitly(account, accountPassword, null);
									// Stores the token under the account type string, which is the
									// token type AuthenticationHelper later requests.
									accountManager.setAuthToken(account, authtokenType, authtoken);
									UserPrefs userPrefs = new UserPrefs(getApplicationContext(), account);
									userPrefs.setIsPlus(isPlus);
									Bundle bundle = new Bundle();
									bundle.putBoolean("from_push", true);
									bundle.putString("FOLDER_KEY", "INBOX");

									// The result and finish wait until the user taps a dialog
									// button, so the activity stays open until then.
									askEnableContactSync(account, new Runnable() {
										@Override
										public void run() {
											setAccountAuthenticatorResult(intent.getExtras());
											setResult(RESULT_OK, intent);
											finish();
										}
									});
								} else {
									// Only the refresh token is saved on the account. The new
									// access token reaches the caller through the result extras.
									accountManager.setPassword(account, accountPassword);
									setAccountAuthenticatorResult(intent.getExtras());
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						}
					}.execute();

				}
			}

			// Takes the text after the first "code=" up to any "#". For example, "…/cb?code=abc#x"
			// gives "abc".
			private String extractCode(String uri) {
				return uri.split("code=")[1].split("#")[0];
			};
		});
		wv.loadUrl(appConf.getFullAuthorizeEndpoint());
		setContentView(wv);

	}

	/**
	 * Both answers make the mail content authority syncable and then run onSelected. "Yes" also
	 * makes contacts syncable with automatic and periodic sync. "No" marks contacts unsyncable and
	 * turns their automatic sync off.
	 */
	private void askEnableContactSync(final Account account, final Runnable onSelected){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setTitle(R.string.ask_enable_contact_sync_title);
		ab.setMessage(R.string.ask_enable_contact_sync).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Bundle b = new Bundle();
				b.putBoolean(ContactsSyncAdapterService.CHANGE_SYNC, true);								
				// The period is in seconds: 10 * 60 = 600, so contacts sync every ten minutes with
				// the CHANGE_SYNC flag set to true.
				ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, b, 10 * 60);
				ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);	
				ContentResolver.setIsSyncable(account, appConf.getContentAuthority(), 1);
				ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
				ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
				dialog.dismiss();
				onSelected.run();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Bundle b = new Bundle();
				b.putBoolean(ContactsSyncAdapterService.CHANGE_SYNC, false);								
				ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);	
				ContentResolver.setIsSyncable(account, appConf.getContentAuthority(), 1);
				ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
				ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);					
				dialog.dismiss();
				onSelected.run();
			}
		}).show();
	
	}
}
