/*
 * Turns an incoming broadcast about a new mail message into a grouped status-bar notification with
 * reply and delete actions. onReceive reads the message, account and envelope from the intent
 * extras and records the row id in Prefs. It then builds the open, reply, delete and dismiss
 * intents and picks the title, text, sound and channel from the sender and the rate and quiet-time
 * settings. clearCounter runs first so the running count restarts once no notifications remain.
 * passThreshold stores the current time on every call, so each notification is measured against
 * the one before it. On Nougat and later a group summary is posted only with the first
 * notification of a run.
 */
package lv.inbox.mailapp.notification;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import lv.inbox.mailapp.MailAppApplication;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.NotificationRoutingActivity;
import lv.inbox.mailapp.activity.main.EnvelopeListFragment;
import lv.inbox.mailapp.activity.message.ReplyMessageCancelIntent;
import lv.inbox.mailapp.rest.model.Envelope;
import lv.inbox.mailapp.rest.model.Message;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.Prefs;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Handle push notification
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationBroadcastReceiver.class.getName();
    private static final String OUTLOOK = "(?s)<style>.Mso(.*?)<\\/style>";
    /**
     * Matches any run of two or more whitespace characters, so the plain text taken from the
     * message body can be collapsed to single spaces.
     */
    private static final String MULTIPLES_SPACE = "\\s{2,}";

    /**
     * Extra keys under which the account, envelope and message travel between this receiver and
     * the reply and cancel intents; PUSH_MAILBOX and MESSAGE_UID are also copied into the posted
     * notification's own extras.
     */
    public static final String ACCOUNT = "ACCOUNT";
    public static final String ENVELOPE = "ENVELOPE";
    public static final String MESSAGE = "MESSAGE";
    public static final String MESSAGE_UID = "MESSAGE_UID";
    public static final String PUSH_MAILBOX = "PUSH_MAILBOX";

    private static final String KEY_TEXT_REPLY = "key_text_reply";
    /**
     * Fixed id of the group summary notification, also used as the request code of the summary's
     * content intent.
     */
    public static final int bundleNotificationId = 100;
    /**
     * Extra key on the launch intent that carries the pending row ids gathered in Prefs.
     */
    public static final String NEW_ROW_IDS = "NEW_ROW_IDS";

    /**
     * Shared by every per-message notification and the summary, so the platform bundles them under
     * one group.
     */
    static final String GROUP_KEY_EMAILS = "group_key_emails";

    @Override
    public void onReceive(Context context, Intent recievedIntent) {
        Log.i(TAG, "OnRecieve NotificationBroadcastReceiver: " + context.getString(R.string.app_name));

        Bundle extras = recievedIntent.getExtras();
        // Without extras there is no row id, message or envelope to show, so nothing is posted and
        // the counter is left unchanged.
        if (extras == null) {
            Log.e(TAG, "Recieved NULL intent");
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reset must run before incr so that the first notification after all were dismissed
        // gets count 1, which later decides whether the summary is posted.
        clearCounter(context, mNotificationManager);
        NotificationCounter counter = new NotificationCounter(context);
        int cnt = counter.incr();

        // getLong gives 0 when the key is absent; the row id, cast to int, becomes both the
        // notification id and the request code, e.g. row 42 is posted as notification 42 with its
        // own reply and delete intents.
        long pending_rowid = extras.getLong(EnvelopeListFragment.ENVELOPE_ROWID);
        Intent removeNotification = new Intent(context, NotificationRemovalBroadcastReceiver.class);
        removeNotification.putExtra("key_notify_id", (int) pending_rowid);
        removeNotification.setAction("notification.CLEAR_NOTIFICATION");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Bundle notificationData = extras;
        Prefs prefs = MailAppApplication.getComponent(context).prefs();
        // Stored before reading getPengingRowIds below, so NEW_ROW_IDS includes this message.
        prefs.putPengingRowid(pending_rowid);
        Message message = (Message) recievedIntent.getSerializableExtra(MESSAGE);
        Account account = recievedIntent.getParcelableExtra(ACCOUNT);
        Envelope envelope = (Envelope) recievedIntent.getSerializableExtra(ENVELOPE);
        Intent launchActivity = new Intent(context, NotificationRoutingActivity.class);
        launchActivity.putExtras(notificationData);
        launchActivity.putExtra(NEW_ROW_IDS, prefs.getPengingRowIds());
        if (envelope != null) {
            launchActivity.putExtra("INTERNAL_EMAIL", envelope.isInternalEmail());
        }
        Intent intent = new Intent(context, PushNotificationReplyActivity.class);
        intent.putExtra("key_notify_id", (int) pending_rowid);
        intent.putExtra(MESSAGE, message);
        intent.putExtra(ACCOUNT, account);
        intent.putExtra(ENVELOPE, envelope);
        // A request code keyed on the row id keeps each message's reply intent apart instead of
        // one message's extras replacing another's.
        PendingIntent replyPendingIntent = PendingIntent.getActivity(context, (int) pending_rowid, intent, AndroidUtils.getFlag());
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.reply,
                        context.getString(R.string.reply), replyPendingIntent).build();

        Intent cancelIntent = new Intent(context, ReplyMessageCancelIntent.class);
        cancelIntent.putExtra("key_notify_id", (int) pending_rowid);
        cancelIntent.putExtra(ACCOUNT, account);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_CANCEL_CURRENT discards any earlier pending intent with the same request code, so
        // the delete action carries this call's account.
        PendingIntent deletePendingIntent = PendingIntent.getService(context, (int) pending_rowid, cancelIntent, AndroidUtils.getFlag()|PendingIntent.FLAG_CANCEL_CURRENT);

        String msg = "";

        // The body is HTML; Jsoup reduces it to text. msg stays empty when there is no message or
        // no body text.
        if (message != null && message.getMessageText() != null) {
            Document doc = Jsoup.parse(message.getMessageText());
            msg = doc.text().replaceAll(MULTIPLES_SPACE, " ");
        }

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context);
        // Below Nougat the summary builder is left unconfigured and is never posted, because
        // posting it is guarded by the same check.
        if (AndroidUtils.isPostNougat()) {
            summaryBuilder.setGroup(GROUP_KEY_EMAILS)
                .setGroupSummary(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setPriority(-2)
                .setContentIntent(PendingIntent.getActivity(context, bundleNotificationId, launchActivity, AndroidUtils.getFlag()));
        }

        String promotionsText = "";
        // Reads getFroms()[0] without checks, so the envelope must be non-null and have at least
        // one From entry.
        if (envelope.getFroms()[0].getAddress().equals("promotions@inbox.lv"))
            promotionsText = context.getResources().getString(R.string.message_from) + ": ";

        // Ordinary senders get sender and subject on two lines through the HTML line break, plus a
        // ticker; the promotional sender gets the message_from prefix and the sender only, with
        // the subject moved to the content text below.
        if (!envelope.getFroms()[0].getAddress().equals("promotions@inbox.lv"))
            mBuilder.setContentTitle(Html.fromHtml(promotionsText + envelope.getFroms()[0].toString() + "<br />" + envelope.getSubjectWithDefault(context.getString(R.string.no_subject))))
                    .setTicker(envelope.getFromAddress())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentInfo(context.getString(R.string.app_name))
                    .setDeleteIntent(PendingIntent.getBroadcast(context, (int) pending_rowid, removeNotification, AndroidUtils.getFlag()|PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentIntent(PendingIntent.getActivity(context, 0, launchActivity, AndroidUtils.getFlag()))
                    .setAutoCancel(false)
                    .setNumber(cnt)
                    .setGroupSummary(false)
                    .setGroup(GROUP_KEY_EMAILS)
                    .addAction(action)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.delete),
                            deletePendingIntent)
                    .setPriority(Notification.PRIORITY_MAX);
        else
            mBuilder.setContentTitle(Html.fromHtml(promotionsText + envelope.getFroms()[0].toString()))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentInfo(context.getString(R.string.app_name))
                    .setDeleteIntent(PendingIntent.getBroadcast(context, (int) pending_rowid, removeNotification, AndroidUtils.getFlag()|PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentIntent(PendingIntent.getActivity(context, 0, launchActivity, AndroidUtils.getFlag()))
                    .setAutoCancel(false)
                    .setNumber(cnt)
                    .setGroupSummary(false)
                    .setGroup(GROUP_KEY_EMAILS)
                    .addAction(action)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.delete),
                            deletePendingIntent)
                    .setPriority(Notification.PRIORITY_MAX);

        // Promotional notifications show just the subject. Others get an expandable body in which
        // each reply_message string is put on its own line, with the account name as summary text.
        if (envelope.getFroms()[0].getAddress().equals("promotions@inbox.lv"))
            mBuilder
                    .setContentText(envelope.getSubjectWithDefault(context.getString(R.string.no_subject)));
        else
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Html.fromHtml(msg.replaceAll(context.getString(R.string.reply_message),
                                "<br>" + context.getString(R.string.reply_message) + "<br>")))
                        .setSummaryText(account.name)).setContentText(msg);

        // Records that a custom tone was set on the builder, so the default sound is not added on
        // top of it later.
        boolean playTone = false;
        if (AndroidUtils.isPostLollipop()) {
            int notifyColor =  (int) context.getResources().getColor(R.color.notify_color);
            mBuilder.setColor(notifyColor);
        }

        Uri notificationTone = prefs.getNotificationTone();
        boolean passedTreshold = passThreshold(prefs);
        Log.i(TAG, "Setting tone to: " + notificationTone + ", passThreshold: " + passedTreshold +  ", isQuietTime: " + prefs.isQuietTime());
        if(passedTreshold && !prefs.isQuietTime() && notificationTone != null) {
            // Before Android O the tone goes on the builder; from O onward sound comes from the
            // channel chosen below.
            if(!AndroidUtils.isPostO()) {
                mBuilder.setSound(notificationTone);
                playTone = true;
            }
        }

        if (AndroidUtils.isPostO()) {
            String channel = ChannelManager.findDefaultChannel(context);
            // The default channel is used only when the threshold passed, it is not quiet time and
            // a default channel exists; in every other case both notifications go to the silent
            // channel.
            if (passedTreshold && !prefs.isQuietTime() && channel != null) {
                mBuilder.setChannelId(channel);
                if (AndroidUtils.isPostNougat()) {
                    summaryBuilder.setChannelId(channel);
                }
            } else {
                mBuilder.setChannelId(ChannelManager.SILENT_NOTIFICATION_CHANNEL);
                if (AndroidUtils.isPostNougat()) {
                    summaryBuilder.setChannelId(ChannelManager.SILENT_NOTIFICATION_CHANNEL);
                }
            }
        }

        Notification notification = mBuilder.build();
        // Copies the mailbox and message UID into the built notification so they can be read back
        // from the active notification.
        notification.extras.putString(PUSH_MAILBOX, notificationData.getString(PUSH_MAILBOX));
        notification.extras.putLong(MESSAGE_UID, envelope.getMsguid());
        // Plain assignment replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Vibration is added whenever alerting is allowed; the default sound only when no custom
        // tone was set, so on Android O and later, where playTone stays false, DEFAULT_SOUND is
        // always added here.
        if (passedTreshold && !prefs.isQuietTime()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            if(!playTone)
                notification.defaults |= Notification.DEFAULT_SOUND;
        }

        Log.d(TAG, "mNotificationManager.notify(" + pending_rowid + ", " + notification + ")");
        counter.updateBadge(notification, cnt);
        try {
            // The summary is posted under its fixed id only with the first notification of a run
            // (cnt 1); later ones just join the group.
            if (cnt == 1 && AndroidUtils.isPostNougat()) {
                mNotificationManager.notify(bundleNotificationId, summaryBuilder.build());
            }
            mNotificationManager.notify((int) pending_rowid, notification);
        }
         catch (SecurityException ex) {
            Log.e(TAG, ex.getMessage());
            if (cnt == 1 && AndroidUtils.isPostNougat()) {
                mNotificationManager.notify(bundleNotificationId, summaryBuilder.setChannelId(ChannelManager.SILENT_NOTIFICATION_CHANNEL).build());
            }
            mNotificationManager.notify((int) pending_rowid, mBuilder.setChannelId(ChannelManager.SILENT_NOTIFICATION_CHANNEL).build());
        }
    }

    /**
     * getActiveNotifications needs API 23, so below it the counter is never reset here; an empty
     * status bar resets it so the next incr returns 1.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void clearCounter(Context context, NotificationManager mNotificationManager) {
        if (!AndroidUtils.isPostM())
            return;
        StatusBarNotification[] bars = mNotificationManager.getActiveNotifications();
        if (bars.length < 1) {
            new NotificationCounter(context).reset();
        }
    }

    /**
     * The new time is stored before comparing, so every call starts a new window even when it
     * fails: with a 60000 ms gap, calls at 50000 and 100000 after one at 1000 both fail, since
     * 1000+60000 < 50000 and 50000+60000 < 100000 are false.
     */
    private boolean passThreshold(Prefs prefs) {
        long timestamp = System.currentTimeMillis();
        long lastNotification = prefs.getThreshold();
        prefs.storeThreshold(timestamp);
        return lastNotification + prefs.getThresholdBetweenNotificationsMiliseconds() < timestamp;
    }
}
