package lv.inbox.mailapp.activity.outbox.service;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import lv.inbox.v2.message.model.InternetAddress;

import lv.inbox.mailapp.dal.outbox.OutboxDataSource;
import lv.inbox.mailapp.dal.outbox.OutboxItem;
import lv.inbox.mailapp.sync.MailSyncAdapter;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.FileUtils;
import lv.inbox.v2.folders.data.FolderSync;
import lv.inbox.v2.message.model.AttachmentRefAdapter;
import lv.inbox.v2.message.model.ComposeAttachment;
import lv.inbox.v2.message.model.IsFileComposeAttachmentAdapter;

/**
 * Async task that creates new OutboxItem and requests a sync.
 */
public class MessageQueueingTask extends AsyncTask<Intent, Void, Boolean> {
    private static final String TAG = "MessageQueueingTask";

    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_MESSAGE_DATA = "message_data";
    public static final String KEY_SEND_ON = "send_on";
    public static final String KEY_ACTION = "action";

    /**
     * KEY_SEND_ON is not set here, so intents filled only by this method are sent immediately. The
     * passed Intent is changed in place and returned for chaining.
     */
    public static Intent fillIntent(final Intent intetnt, MessageData messageData, Account account, int action) {
        intetnt.putExtra(KEY_MESSAGE_DATA, messageData);
        intetnt.putExtra(KEY_ACCOUNT, account);
        intetnt.putExtra(KEY_ACTION, action);
        return intetnt;
    }

    /**
     * Listener for getting results.
     */
    private final TaskResltListener<Boolean> listener;
    /**
     * Needed to get application context to store OutboxItem to DB.
     */
    private final Context context;
    /**
     * Used to update new folder sizes for _outbox_ label.
     */
    private final FolderSync folderSync;

    public MessageQueueingTask(FolderSync folderSync, Context context, TaskResltListener<Boolean> listener) {
        this.context = context;
        this.listener = listener;
        this.folderSync = folderSync;
    }

    public Context getApplicationContext() {
        return context;
    }

    @Override
    public Boolean doInBackground(Intent... args) {
        // Only the first Intent is read. Executing with no arguments throws.
        Intent intent = args[0];

        int action = intent.getIntExtra(KEY_ACTION, -1);
        Account account = intent.getParcelableExtra(KEY_ACCOUNT);
        MessageData messageData = (MessageData) intent.getSerializableExtra(KEY_MESSAGE_DATA);
        long sendOnLong = intent.getLongExtra(KEY_SEND_ON, -1);
        // An absent, zero or negative value means now. For example, a missing extra reads as -1,
        // so sendOn becomes the current time.
        Date sendOn = sendOnLong > 0 ? new Date(sendOnLong) : new Date();

        // -1 is the missing marker for action, so it can never work as a real action code.
        if (action == -1 || account == null || messageData == null) {
            Log.e(TAG, "Missing data in intent");
            return false;
        }

        // on newer API versions, copy content attachments to the cache dir
        if (AndroidUtils.isPostKitKat()) {
            // getAttachments returns the same objects held by messageData, so setUri below changes
            // what enqueueMessage stores.
            ComposeAttachment[] attachments = messageData.getAttachments();
            for (ComposeAttachment composeAttachment : attachments) {
                final Uri uri = composeAttachment.getUri();
                if (uri != null && !uri.toString().startsWith("/")) {
                    try {
                        InputStream input = context.getContentResolver().openInputStream(uri);
                        File cacheFolder = context.getCacheDir();
                        File file = new File(cacheFolder, UUID.randomUUID().toString());
                        FileUtils.toFile(input, file);
                        composeAttachment.setUri(Uri.parse("file://" + file.toString()));
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Attachemtn: "+ uri.toString() + ", not found", e);
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to read file", e);
                    }
                }
            }
        }

        // Any exception while storing or requesting sync reaches the listener as false.
        try {
            enqueueMessage(action, account, messageData, sendOn);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // listener must be non-null. AsyncTask calls this on the main thread.
        listener.onPostExecute(result);
    }

    /**
     * Stores OutboxItem to DB, updates the outbox item count
     * and requests a sync to push the item to API.
     *
     * @param action
     * How to handle message on API.
     * @param account
     * Account the message belongs to.
     * @param messageData
     * All essential data for Message to be sent by API.
     * @param sendOn
     * When to send the message.
     */
    private void enqueueMessage(int action, Account account, MessageData messageData, Date sendOn) {
        // The item is added before size is read, so the outbox count already includes it. The sync
        // is requested only after the item is stored.
        OutboxDataSource outboxDS = new OutboxDataSource(getApplicationContext());
        // create DB object from intent data
        OutboxItem outboxItem = new OutboxItem(
                -1, // new item in DB, no _id yet
                action,
                account.name,
                messageData,
                messageData.subject, // subject
                messageData.toInetAddress, // TO []
                new Date(System.currentTimeMillis()),
                0,
                1,
                null,
                sendOn, // when to send
                messageData.getFolder(), // where from reply/forwarded
                messageData.getMsguid(), // msguid of replied/forwarded
                messageData.attachemntNetwork,
                messageData.getAttachments().length != 0, // has attachments
                messageData.emailFrom
        );

        // add new outbox item to DB
        outboxDS.add(outboxItem);
        // set a new number of items in folder
        folderSync.setUnreadsFor(account, "SPECIAL/outbox", outboxDS.size(account));

        Bundle extras = new Bundle();
        extras.putInt("SYNC_KEY", 1024);

        MailSyncAdapter.requestSync(account, new AppConf(getApplicationContext()).getContentAuthority(), extras, getApplicationContext());
    }

    /**
     * This interface used to get result when task executed.
     *
     * @param <T>
     * Result data type.
     */
    public interface TaskResltListener<T> {
        void onPostExecute(T result);
    }

    public static class MessageData implements Serializable {
        public final String personalFrom;
        public final InternetAddress[] toInetAddress;
        public final InternetAddress[] ccInetAddress;
        public final InternetAddress[] bccInetAddress;
        public final String subject;
        public final String message;
        /**
         * Transient, so it is null after deserialization. The two typed arrays below carry the
         * attachments instead.
         */
        private final transient ComposeAttachment[] attachments;
        private final String folder;
        private final long msguid;
        public final int attachemntNetwork;
        public final InternetAddress[] emailFrom;
        private final AttachmentRefAdapter[] attachmentRefAdapters;
        private final IsFileComposeAttachmentAdapter[] isFileComposeAttachmentAdapters;

        /**
         * Data used to put message to outbox.
         *
         * @param folder
         * The folder where the replied or forwarded message was taken from.
         * @param msguid
         * Reply or forward message msguid.
         */
        public MessageData(
                String personalFrom,
                InternetAddress[] toInetAddress,
                InternetAddress[] ccInetAddress,
                InternetAddress[] bccInetAddress,
                String subject,
                String message,
                ComposeAttachment[] attachments,
                String folder,
                long msguid,
                int attachemntNetwork,
                InternetAddress[] emailFrom) {
            this.personalFrom = personalFrom;
            this.toInetAddress = toInetAddress;
            this.ccInetAddress = ccInetAddress;
            this.bccInetAddress = bccInetAddress;
            this.subject = subject;
            this.message = message;
            this.attachments = attachments;
            this.folder = folder;
            this.msguid = msguid;
            this.attachemntNetwork = attachemntNetwork;
            this.emailFrom = emailFrom;

            // split attachments by type, since the transient array is not serialized
            List<AttachmentRefAdapter> attachmentRefAdapterList = new LinkedList<>();
            List<IsFileComposeAttachmentAdapter> isFileComposeAttachments = new LinkedList<>();
            // attachments must be non-null. Entries that are neither adapter type are dropped and
            // never reach the outbox.
            for (ComposeAttachment attachment: attachments) {
                if (attachment instanceof AttachmentRefAdapter) {
                    attachmentRefAdapterList.add((AttachmentRefAdapter) attachment);
                } else if (attachment instanceof IsFileComposeAttachmentAdapter) {
                    isFileComposeAttachments.add((IsFileComposeAttachmentAdapter) attachment);
                }
            }
            this.attachmentRefAdapters = attachmentRefAdapterList.toArray(new AttachmentRefAdapter[attachmentRefAdapterList.size()]);
            this.isFileComposeAttachmentAdapters = isFileComposeAttachments.toArray(new IsFileComposeAttachmentAdapter[isFileComposeAttachments.size()]);
        }

        /**
         * Rebuilt from the typed arrays, so it still works after deserialization. Ref adapters
         * come first: built with [file A, ref B], it returns [B, A].
         */
        public ComposeAttachment[] getAttachments() {
            List<ComposeAttachment> resAttachments = new LinkedList<>();
            for (ComposeAttachment attachment: attachmentRefAdapters) {
                resAttachments.add(attachment);
            }
            for (ComposeAttachment attachment: isFileComposeAttachmentAdapters) {
                resAttachments.add(attachment);
            }
            return resAttachments .toArray(new ComposeAttachment[resAttachments .size()]);
        }

        @Override
        public String toString() {
            return "From: " + personalFrom + ", Subject: "+subject+", message: " + message;
        }

        /**
         * Passes the context to every attachment that survived the split in the constructor.
         */
        public void update(Context applicationContext) {
            for (ComposeAttachment attachment: getAttachments()) {
                attachment.update(applicationContext);
            }
        }

        public long getMsguid() {
            return msguid;
        }

        public String getFolder() {
            return folder;
        }
    }
}
