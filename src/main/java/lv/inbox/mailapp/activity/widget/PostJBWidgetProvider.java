/*
 * Home-screen widget that lists messages for one configured account and folder. onUpdate creates a
 * single static content observer on the envelope list URI, then rebuilds each requested widget's
 * views. The observer tells AppWidgetManager to refresh the message list of every
 * InboxAppWidgetProvider widget on each change. A widget whose configured account no longer exists
 * shows an account-removed layout instead. onReceive handles the open-mailbox action by starting
 * MainActivity with the broadcast's extras.
 */
package lv.inbox.mailapp.activity.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.main.MainActivity;
import lv.inbox.mailapp.dal.InboxContentUriResolver;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.v2.folders.FolderListFragment;

import timber.log.Timber;

public class PostJBWidgetProvider extends AppWidgetProvider {

	/**
	 * Static because a new provider instance may handle each broadcast. These values last for the
	 * life of the process.
	 */
	private static AppConf appConf;
	private static MailDataProviderObserver sDataObserver;
	/**
	 * Handed to the observer as its Handler. With no Handler, ContentObserver runs onChange
	 * directly on the calling binder thread.
	 */
	private static Handler sWorkerQueue;

	/**
	 * Only names are compared, among accounts of the app's type. For example, if the configuration
	 * says "a" but only "b" exists, the result is true. A null configured account also gives true.
	 */
	private static boolean isDeleted(int appWidgetId, Context context) {
		String widgetConfAccount = new WidgetConfigurationActivity.WidgetConf(appWidgetId, context).getAccount();
		boolean deleted = true;
		Account[] accounts = AccountManager.get(context).getAccountsByType(AppConf.get(context).getAccountType());
		for (Account account : accounts) {
			if (account.name.equals(widgetConfAccount)) {
				deleted = false;
				break;
			}
		}
		return deleted;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (appConf == null) {
			appConf = AppConf.get(context);
		}
		ContentResolver r = context.getContentResolver();
		// The observer is registered once per process. The true flag also reports changes to URIs
		// beneath the envelope list URI.
		if (sDataObserver == null) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);

			// The refresh targets InboxAppWidgetProvider widgets, not this class's component.
			ComponentName cn = new ComponentName(context, InboxAppWidgetProvider.class);
			sDataObserver = new MailDataProviderObserver(mgr, cn, sWorkerQueue);
			r.registerContentObserver(InboxContentUriResolver.getEnvelopeListUri(appConf), true, sDataObserver);
		}

		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		// The compose and item-click actions are accepted here but do nothing.
		if (action.equals("compose_action")) {

		} else if (action.equals("open_mailbox_action")) {
			Intent intent1 = new Intent(context, MainActivity.class);
			// Carries the account and folder extras set by updateAppWidget into MainActivity.
			// NEW_TASK is required because a broadcast context is not an activity.
			intent1.putExtras(intent.getExtras());
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);

		} else if (action.equals("click_action")) {

		}

	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
		int appWidgetId) {

		Intent intent = new Intent(context, InboxAppWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Intent equality ignores extras, so putting the intent's own URI form into its data keeps
		// each widget's service intent distinct. Otherwise widgets could share one list adapter.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		RemoteViews v;
		// A removed account gets only the placeholder layout, with no list or buttons.
		if (isDeleted(appWidgetId, context)) {
			v = new RemoteViews(context.getPackageName(), R.layout.account_removed);
			appWidgetManager.updateAppWidget(appWidgetId, v);
		} else {
			v = new RemoteViews(context.getPackageName(), R.layout.widget_layout);


			WidgetConfigurationActivity.WidgetConf c = new WidgetConfigurationActivity.WidgetConf(appWidgetId, context);
			v.setTextViewText(R.id.account_name, c.getAccount());
			v.setTextViewText(R.id.folder_name, c.getMailbox());

			// InboxAppWidgetService supplies the rows, and empty_list shows when the list has
			// none.
			v.setRemoteAdapter(R.id.widget_message_list, intent);
			v.setEmptyView(R.id.widget_message_list, R.id.empty_list);

			Intent compose = new Intent(context, InboxAppWidgetProvider.class);
			compose.setAction("compose_action");
			compose.putExtra(Prefs.ACTIVE_USER, c.getAccount());
			// The compose and open pending intents use the widget id as request code. PendingIntent
			// identity ignores extras, so this keeps each widget's account and folder extras apart.
			PendingIntent compose_btn = PendingIntent.getBroadcast(context, appWidgetId,
				compose, AndroidUtils.getFlag());

			v.setOnClickPendingIntent(R.id.compose_btn, compose_btn);

			Intent open_inbox = new Intent(context, InboxAppWidgetProvider.class);
			open_inbox.setAction("open_mailbox_action");
			open_inbox.putExtra(Prefs.ACTIVE_USER, c.getAccount());
			open_inbox.putExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME(),
				c.getMailbox());
			PendingIntent open_mail_btn = PendingIntent.getBroadcast(context, appWidgetId, open_inbox,
				AndroidUtils.getFlag());
			v.setOnClickPendingIntent(R.id.logo_btn, open_mail_btn);

			Intent click_intent = new Intent(context, InboxAppWidgetProvider.class);
			click_intent.setAction("click_action");
			click_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Uses the same data trick as the service intent. It lets the click templates of
			// different widgets stay separate even though they all use request code 0.
			click_intent.setData(Uri.parse(click_intent.toUri(Intent.URI_INTENT_SCHEME)));
			click_intent.putExtra(Prefs.ACTIVE_USER, c.getAccount());
			click_intent.putExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME(),
				c.getMailbox());
			PendingIntent click_pending = PendingIntent.getBroadcast(context, 0, click_intent,
				AndroidUtils.getFlag());
			// Row clicks fill in this template, so each row's fill-in extras are merged with the
			// account and folder set here.
			v.setPendingIntentTemplate(R.id.widget_message_list, click_pending);

			appWidgetManager.updateAppWidget(appWidgetId, v);
		}
	}

	@Override
	public void onEnabled(Context context) {

	}

	/**
	 * Observes content provider for changes in database and updates
	 * app widget list view.
	 */
	public static class MailDataProviderObserver extends ContentObserver {
		private AppWidgetManager mAppWidgetManager;
		private ComponentName mComponentName;

		public MailDataProviderObserver(AppWidgetManager mgr, ComponentName cn, Handler h) {
			super(h);
			mAppWidgetManager = mgr;
			mComponentName = cn;
		}

		/**
		 * selfChange is ignored, and every widget of the component refreshes its message list on
		 * each change.
		 */
		@Override
		public void onChange(boolean selfChange) {
			Timber.d("Observed change in content provider, mComponentName: %s", mComponentName);
			// Trigger collection refresh
			mAppWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetManager
				.getAppWidgetIds(mComponentName), R.id.widget_message_list);

		}
	}
}
