/*
 * Receives account-change broadcasts that carry an "operation" string and an "account" parcelable.
 * For "remove", a background AsyncTask performs these steps in order: unregister this device from
 * push on the mail server, clear the account's cached identities, delete its stored mail data and
 * preferences, then redraw home-screen widgets. Other operations are ignored.
 */
package lv.inbox.mailapp.activity.auth;

import android.accounts.Account;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import lv.inbox.mailapp.activity.widget.InboxAppWidgetProvider;
import lv.inbox.mailapp.dal.account.AccountDataSource;
import lv.inbox.mailapp.provider.IdentityManager;
import lv.inbox.mailapp.rest.MailRestClient;
import lv.inbox.mailapp.rest.model.GCMRegister;
import lv.inbox.mailapp.rest.model.Identity;
import lv.inbox.mailapp.rest.model.RestResource;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Clog;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.TTLCache;

public class AccountChangedReciever extends BroadcastReceiver {
	private Clog clog = Clog.getInstance(AccountChangedReciever.class.getName());
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("lv.inbox.mailapp.activity.auth.AccountChangedReciever", "AccountChangedReciever.onReceive:" + intent);
		final AppConf appConf = AppConf.get(context); 
		Bundle bundle = intent.getExtras();
		// Broadcasts without extras are ignored, and a missing account is only logged.
		if (bundle != null) {
			String op = bundle.getString("operation");
			final Account account = bundle.getParcelable("account");
			if (account == null) {
				Log.e("lv.inbox.mailapp.activity.auth.AccountChangedReciever", "Recieved null account");
			} else if (op.equals("remove")) {
				// Runs off the main thread because the unregister is a network call. onReceive
				// returns before this work finishes.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						Prefs prefs = new Prefs(context);
						GCMRegister reg = new GCMRegister(prefs.getRegId(), AndroidUtils.getId(context), AndroidUtils.getDeviceName(), AndroidUtils.getAppVerionCode(context));
						// The token is read here, before the next line removes it, so the rest
						// client can still authenticate the unregister request.
						MailRestClient restClient = new MailRestClient(new RestResource(appConf, account.name, prefs.getAccessTokenForAccount(account.name)), context);
						prefs.removeAccessTokenForAccount(account.name);
						try {
							// A failed unregister is logged and does not stop the local cleanup
							// that follows.
							restClient.gcmUnregister(reg);
						} catch (Exception e) {
							Log.e("lv.inbox.mailapp.activity.auth.AccountChangedReciever", e.getMessage(), e);
						}
						IdentityManager identityManager = new IdentityManager(account, restClient, prefs, new TTLCache<Identity>(context, Identity.class));
						identityManager.clearCache();
						// Stored data is dropped only after the server call and the cache clear,
						// which both still need the account's prefs and identity cache.
						AccountDataSource.dropDataForAccount(context.getContentResolver(), account, appConf);						
						Prefs.dropDataForAccount(context, account);
						try {
							// Walks every installed widget provider returned by AppWidgetManager
							// and passes each of their widget ids to InboxAppWidgetProvider. Any
							// exception is logged through clog so it cannot abort the task.
							AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
							for (AppWidgetProviderInfo prv : appWidgetManager.getInstalledProviders()) {
								int[] ids = appWidgetManager.getAppWidgetIds(prv.provider);
								for (int id : ids) {
									InboxAppWidgetProvider.updateAppWidget(context, appWidgetManager, id);
								}
							}
						} catch (Exception e){
							clog.error("Weird error, while processing widgets: " + e.getMessage());
						}
						return null;
					}
				}.execute();
			}
		}
	}
}
