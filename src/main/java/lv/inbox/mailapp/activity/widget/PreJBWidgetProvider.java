/*
 * Builds the home-screen mail widget from RemoteViews, using the account and folder stored per
 * widget in WidgetConf. updateAppWidget sets the header texts and click PendingIntents right away.
 * An AsyncTask then reads up to five envelopes of that folder, adds one row per envelope and
 * pushes the finished views to AppWidgetManager. One static ContentObserver, registered on the
 * first onUpdate, rebuilds every widget of the InboxAppWidgetProvider component when envelope data
 * changes. Clicks are broadcast to InboxAppWidgetProvider, and onReceive here turns
 * open_mailbox_action into a MainActivity launch.
 */
package lv.inbox.mailapp.activity.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.BaseColumns;
import android.widget.RemoteViews;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.main.EnvelopeListFragment;
import lv.inbox.mailapp.activity.main.MainActivity;
import lv.inbox.mailapp.dal.InboxContentUriResolver;
import lv.inbox.mailapp.dal.envelope.EnvelopeDataSource;
import lv.inbox.mailapp.dal.envelope.EnvelopeHelper;
import lv.inbox.mailapp.rest.model.EmailAddress;
import lv.inbox.mailapp.rest.model.Envelope;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.DateUtil;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.v2.folders.FolderListFragment;

public class PreJBWidgetProvider extends AppWidgetProvider {

    final static private int ADDRESS_FLAG = 950497682;
    final static private int OPEN_MAILBOX_FLAG = -1030513878;

    /**
     * Static, so the null check in onUpdate registers the observer once per process rather than
     * once per update.
     */
    private static MailDataProviderObserver sDataObserver;

    private static AppConf appConf;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Cached on first update because the observed envelope URI is derived from it.
        if (appConf == null) {
            appConf = AppConf.get(context);
        }

        final ContentResolver cr = context.getContentResolver();

        if (sDataObserver == null) {
            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, InboxAppWidgetProvider.class);

            sDataObserver = new MailDataProviderObserver(context, mgr, cn, null);

            // Passing true also reports changes on URIs below the envelope list URI, so an update
            // to one envelope rebuilds the widgets too.
            cr.registerContentObserver(InboxContentUriResolver.getEnvelopeListUri(appConf), true, sDataObserver);
        }

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (action.equals("compose_action")) {

        } else if (action.equals("open_mailbox_action")) {
            Intent i = new Intent(ctx, MainActivity.class);
            i.putExtras(intent.getExtras());
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; the
            // copied extras carry the account and folder name put in by updateAppWidget.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else if (action.equals("click_action")) {

        }

        super.onReceive(ctx, intent);
    }

    // Rebuilds the display of a single widget
    public static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                       final int appWidgetId) {
        // Reads the per-widget keys; for a widget that was never configured both account and
        // mailbox come back null.
        final WidgetConfigurationActivity.WidgetConf conf = new WidgetConfigurationActivity.WidgetConf(appWidgetId, context);
        final EnvelopeDataSource envelopeDataSource = new EnvelopeDataSource(context, conf.getAccount());

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_compat);
        remoteViews.setTextViewText(R.id.account_name, conf.getAccount());
        remoteViews.setTextViewText(R.id.folder_name, conf.getMailbox());

        // Register an onClickListener for Compose Action
        Intent intent = new Intent(context, InboxAppWidgetProvider.class);

        intent.setAction("compose_action");
        intent.putExtra(Prefs.ACTIVE_USER, conf.getAccount());

        // The widget id is the request code, so each widget gets its own PendingIntent. The
        // compose and open intents share that code but have different actions, so neither replaces
        // the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, AndroidUtils.getFlag());
        remoteViews.setOnClickPendingIntent(R.id.compose_btn, pendingIntent);

        //Register OpenMailbox Intent
        intent = new Intent(context, InboxAppWidgetProvider.class);
        intent.setAction("open_mailbox_action");
        intent.putExtra(Prefs.ACTIVE_USER, conf.getAccount());
        intent.putExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME(), conf.getMailbox());

        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, AndroidUtils.getFlag());
        remoteViews.setOnClickPendingIntent(R.id.logo_btn, pendingIntent);

        // Records a removal ahead of the rows added later, so the container starts empty whatever
        // the layout held before.
        remoteViews.removeAllViews(R.id.message_list_container);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Runs off the main thread; a null cursor ends the task, and the widget then
                    // keeps whatever it showed before.
                    Cursor cursor = envelopeDataSource.getCursorForEnvelopesByFolderFlagAndQuery(conf.getMailbox(), 0, null);
                    if (cursor == null)
                        return null;

                    cursor.moveToFirst();
                    int i = 0;
                    // Caps the list at five rows. With 12 envelopes five rows are added; with 3,
                    // three. An empty cursor is already after the last row, so the widget is
                    // pushed with only its header.
                    while (i < 5 && !cursor.isAfterLast()) {
                        RemoteViews textViews = cursorToRemoteView(cursor, context, conf);
                        // Moves on only after the row is built, because cursorToRemoteView reads
                        // the cursor's current position.
                        cursor.moveToNext();

                        remoteViews.addView(R.id.message_list_container, textViews);
                        ++i;
                    }
                    cursor.close();
                    // Reached only if every row was built without an exception; otherwise the
                    // catch returns without pushing anything.
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } catch (Exception e) {
                }

                return null;
            }
        }.execute();
    }

    /**
     * Turns the cursor's current row into one list item, with a click intent that identifies that
     * row.
     */
    private static RemoteViews cursorToRemoteView(Cursor c, Context ctx, WidgetConfigurationActivity.WidgetConf conf) {
        Envelope envelope = EnvelopeHelper.cursorToEnvelope(c, AppConf.get(ctx));
        final RemoteViews rView = new RemoteViews(ctx.getPackageName(), R.layout.widget_item);

        rView.setTextViewText(R.id.testDate, DateUtil.dateToString(envelope.getRecievedDateTime(), ctx));

        rView.setTextViewText(R.id.textSubject, envelope.getSubject());

        rView.setTextViewText(R.id.textFrom, getFromByEnvelope(envelope, ctx));

        // Only one status icon fits, chosen in the order answered, forwarded, unseen. A message
        // that is both answered and unseen shows the reply icon.
        if (envelope.isAnswered()) {
            rView.setImageViewResource(R.id.message_flag, R.drawable.ic_action_reply);
        } else if (envelope.isForwarded()) {
            rView.setImageViewResource(R.id.message_flag, R.drawable.ic_action_forwarded);
        } else if (envelope.isUnseen()) {
            rView.setImageViewResource(R.id.message_flag, R.drawable.ic_action_unread);
        } else
            rView.setImageViewResource(R.id.message_flag, R.drawable.empty);

        // The important flag and the attachment icon are set on their own, apart from the status
        // icon chain.
        if (envelope.isImportant()) {
            rView.setImageViewResource(R.id.flag_important, R.drawable.ic_flag_important);
        } else
            rView.setImageViewResource(R.id.flag_important, R.drawable.empty);

        if (envelope.isHasAttachments()) {
            rView.setImageViewResource(R.id.message_list_item_attachemt, R.drawable.ic_action_attachment);
        } else
            rView.setImageViewResource(R.id.message_list_item_attachemt, R.drawable.empty);

        Intent intent = new Intent(ctx, InboxAppWidgetProvider.class);
        intent.setAction("click_action");
        intent.putExtra(Prefs.ACTIVE_USER, conf.getAccount());
        intent.putExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME(), conf.getMailbox());
        intent.putExtra("subject", envelope.getSubject());
        // The row id comes from the cursor's _ID column, not from the envelope object.
        intent.putExtra(EnvelopeListFragment.ENVELOPE_ROWID,
                c.getLong(c.getColumnIndex(BaseColumns._ID)));

        // The message uid is the request code, so every row has its own PendingIntent even though
        // all rows share one action. The cast keeps only the low 32 bits of the long uid.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
                (int) envelope.getMsguid(), intent, AndroidUtils.getFlag());

        rView.setOnClickPendingIntent(R.id.widget_item, pendingIntent);

        return rView;
    }

    /**
     * Shows the first sender, or the localized unknown string when the envelope has no senders.
     */
    private static String getFromByEnvelope(Envelope envelope, Context ctx) {
        EmailAddress[] addresses = envelope.getFroms();
        if (addresses.length > 0) {
            return addresses[0].toString();
        } else {
            return ctx.getString(R.string.unknown);
        }
    }

    /**
     * Keeps the manager, the component whose widget ids are looked up and the context that every
     * rebuild in onChange needs.
     */
    public class MailDataProviderObserver extends ContentObserver {
        private AppWidgetManager mAppWidgetManager;

        private ComponentName mComponentName;
        private final Context context;

        public MailDataProviderObserver(final Context context, final AppWidgetManager mgr,
                                        final ComponentName cn, final Handler h) {
            super(h);

            mAppWidgetManager = mgr;
            mComponentName = cn;
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The data has changed, so rebuild every widget of the observed provider.
            final int ids[] = mAppWidgetManager.getAppWidgetIds(mComponentName);
            for (int i : ids) {
                updateAppWidget(context, mAppWidgetManager, i);
            }
        }
    }

}
