/*
 * Holds one outbox entry as final fields, which OutboxDataSource.add maps column by column into
 * the outbox table. The arrays and Date objects are kept by reference, so changing them after
 * construction changes what a later add writes.
 */
package lv.inbox.mailapp.dal.outbox;

import java.io.Serializable;
import java.util.Date;

import lv.inbox.v2.message.model.InternetAddress;

/**
 * A message waiting in the outbox to be sent by the mail sync.
 */
public class OutboxItem {

    /**
     * add ignores this value; the database assigns the stored row's id.
     */
    public final long id;
    public final int action;
    public final String accountName;
    /**
     * The message itself, as the app queued it.
     */
    public final Serializable payload;
    public final String subject;
    public final InternetAddress[] tos;
    public final Date created;
    public final int tryCount;
    public final int status;
    public final String lastError;
    public final Date sendOn;
    /**
     * Folder and msguid of the message replied to or forwarded.
     */
    public final String folder;
    /**
     * Always written, because the msguid column is not null.
     */
    public final long msguid;
    public final int attachmentNetwork;
    public final boolean hasAttachments;
    /**
     * Written to the froms column, joined the same way as tos.
     */
    public final InternetAddress[] from;

    public OutboxItem(long id, int action, String accountName, Serializable payload, String subject,
                      InternetAddress[] tos, Date created, int tryCount, int status, String lastError,
                      Date sendOn, String folder, long msguid, int attachmentNetwork,
                      boolean hasAttachments, InternetAddress[] from) {
        this.id = id;
        this.action = action;
        this.accountName = accountName;
        this.payload = payload;
        this.subject = subject;
        this.tos = tos;
        this.created = created;
        this.tryCount = tryCount;
        this.status = status;
        this.lastError = lastError;
        this.sendOn = sendOn;
        this.folder = folder;
        this.msguid = msguid;
        this.attachmentNetwork = attachmentNetwork;
        this.hasAttachments = hasAttachments;
        this.from = from;
    }
}
