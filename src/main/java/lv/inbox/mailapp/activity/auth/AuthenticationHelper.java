/*
 * Gets OAuth access tokens from AccountManager for accounts of the app's configured type, using
 * that type string as the token type too. The asynchronous path stores each received token in
 * Prefs under the account name before notifying its listener. The active-user variants pick the
 * device account whose name equals Prefs' active user.
 */
package lv.inbox.mailapp.activity.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;

public class AuthenticationHelper {
	private final static String TAG = AuthenticationHelper.class.getName();
	private Context context;
	private Prefs prefs;
	private AppConf appConf;
	public AuthenticationHelper(Context context, Prefs prefs, AppConf appConf){
		this.context = context;
		this.prefs = prefs;
		this.appConf = appConf;
	}
	
	/**
	 * Passes notifyAuthFailure false, so no notification asks the user to sign in. The callback is
	 * posted to a Handler created on the calling thread, which therefore needs a Looper.
	 */
	public void getAccessToken(final Account account, final InboxAccountAuthenticator.OnAuthTokenRecievedListener onAuthTokenRecieved) {
		
		final AccountManager am = AccountManager.get(context);
		try {
			am.getAuthToken(account, appConf.getAccountType(), false, new AccountManagerCallback<Bundle>() {
				@Override
				public void run(AccountManagerFuture<Bundle> future) {
					Log.d(TAG, "Account found, asking for accessToken");
					
					try {
						final String accessToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
						Log.d(TAG, "Recieved accessToken");
						// The token is stored before the listener runs, so code in the listener
						// that reads Prefs sees the new token.
						prefs.setAccessTokenForAccount(account.name, accessToken);
						onAuthTokenRecieved.onAuthTokenRecieved(accessToken, account);
					} catch (OperationCanceledException e) {
						Log.e(TAG, e.getMessage(), e);
						onAuthTokenRecieved.onError(e);
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
						onAuthTokenRecieved.onError(e);
					} catch (AuthenticatorException e) {
						Log.e(TAG, e.getMessage(), e);
						onAuthTokenRecieved.onError(e);
					}
				}
				
			}, new Handler());
		} catch (IllegalArgumentException e){
			// Only an IllegalArgumentException whose message is exactly "no such account" is
			// handled: it wipes all Prefs and terminates the process. Any other such exception
			// ends the call with no listener callback.
			if (e.getMessage().equals("no such account")){
				prefs.clear();
				System.exit(1);
			}
		}
		
	}

	
	/**
	 * If no account name equals the active user, the listener is never called.
	 */
	public void getAccessToken(InboxAccountAuthenticator.OnAuthTokenRecievedListener onAuthTokenRecieved){
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(appConf.getAccountType());
		
		for (Account ac: accounts){
			if (ac.name.equals(prefs.getActiveUser())){
				getAccessToken(ac, onAuthTokenRecieved);
			}
		}
	}
	
	/**
	 * Blocks while the token is fetched, so it must not be called on the main thread. Passes
	 * notifyAuthFailure true. Returns null when no account matches or when the fetch throws.
	 */
	public String blockingGetAccessToken() {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(appConf.getAccountType());
		
		for (Account ac: accounts){
			if (ac.name.equals(prefs.getActiveUser())){
				try {
					return am.blockingGetAuthToken(ac, appConf.getAccountType(), true);
				} catch (Exception e) {Log.e(TAG, e.getMessage(), e);}
			}
		}
		return null;
	}
}
