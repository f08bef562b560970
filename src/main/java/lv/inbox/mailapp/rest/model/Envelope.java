/*
 * Holds one message's header data and answers questions about it, handing flag and date logic to
 * v2's envelope model so both models read flags the same way. The constructor fills the sender and
 * summary fields and passes the folder and msguid to EnvelopeKey; it does not set the to, cc and
 * bcc arrays. The getters turn null arrays and flags into empty ones, so callers can iterate
 * without null checks.
 */
package lv.inbox.mailapp.rest.model;

import android.accounts.Account;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A message's header data as the mail API lists it and as the local envelope store keeps it.
 * Flag names and bits are those of v2's envelope model.
 */
public class Envelope extends EnvelopeKey {

    public static final Map<String, Integer> flagmaps =
            lv.inbox.v2.messagelist.model.Envelope.Companion.getFlagmaps();
    public static final Map<Integer, String> flagbitsToString =
            lv.inbox.v2.messagelist.model.Envelope.Companion.getFlagbitsToString();

    private String account;
    private String accountType;
    private EmailAddress[] from;
    private EmailAddress[] to;
    private EmailAddress[] cc;
    private EmailAddress[] bcc;
    private String subject;
    /**
     * Kept as the raw string; getRecievedDateTime parses it again on each call.
     */
    private String recievedDateTime;
    private String[] flags;
    private boolean hasAttachments;
    private boolean internalEmail;

    public Envelope(String account, String accountType, String folder, long msguid,
                    EmailAddress[] from, String subject, String recievedDateTime, String[] flags,
                    boolean hasAttachments, boolean internalEmail) {
        super(folder, msguid);
        this.account = account;
        this.accountType = accountType;
        this.from = from;
        this.subject = subject;
        this.recievedDateTime = recievedDateTime;
        this.flags = flags;
        this.hasAttachments = hasAttachments;
        this.internalEmail = internalEmail;
    }

    /**
     * A new Account is built on each call from the stored name and type; Android compares accounts
     * by those two values, so these instances still match.
     */
    public Account getAccount() {
        return new Account(account, accountType);
    }

    public EmailAddress[] getFroms() {
        return from == null ? new EmailAddress[0] : from;
    }

    public EmailAddress[] getTo() {
        return to == null ? new EmailAddress[0] : to;
    }

    public EmailAddress[] getCCs() {
        return cc == null ? new EmailAddress[0] : cc;
    }

    public EmailAddress[] getBCCs() {
        return bcc == null ? new EmailAddress[0] : bcc;
    }

    /**
     * The first sender's address, or an empty string when there is no sender.
     */
    public String getFromAddress() {
        // getFroms turns a null sender array into an empty one, so the length check alone guards
        // the index.
        return getFroms().length > 0 ? getFroms()[0].getAddress() : "";
    }

    public String getSubject() {
        return subject;
    }

    public String getSubjectWithDefault(String defaultSubject) {
        // A subject of only whitespace, such as "  ", counts as missing because trim leaves it
        // empty; otherwise the untrimmed subject is returned.
        return subject == null || subject.trim().isEmpty() ? defaultSubject : subject;
    }

    public String getRecievedDateTimeString() {
        return recievedDateTime;
    }

    public Date getRecievedDateTime() {
        // A null string is passed on as "" so the v2 parser never receives null.
        return lv.inbox.v2.messagelist.model.Envelope.Companion.getRecievedDateTimeDateTime(
                recievedDateTime == null ? "" : recievedDateTime);
    }

    private List<String> flagList() {
        // Null flags become an empty list, so every flag check below sees a message with no flags
        // instead of failing.
        return flags == null ? List.of() : Arrays.asList(flags);
    }

    /**
     * The flags as bits (BIT_FLAG_* of v2's envelope model); a message without SEEN is unseen.
     */
    public int getFlags() {
        return lv.inbox.v2.messagelist.model.Envelope.Companion.stringFlagToBitFlag(flagList());
    }

    public boolean isUnseen() {
        return lv.inbox.v2.messagelist.model.Envelope.Companion.isUnseen(flagList());
    }

    public boolean isImportant() {
        return lv.inbox.v2.messagelist.model.Envelope.Companion.isImportant(flagList());
    }

    public boolean isAnswered() {
        return lv.inbox.v2.messagelist.model.Envelope.Companion.isAnswered(flagList());
    }

    public boolean isForwarded() {
        return lv.inbox.v2.messagelist.model.Envelope.Companion.isForward(flagList());
    }

    public boolean isHasAttachments() {
        return hasAttachments;
    }

    public boolean isInternalEmail() {
        return internalEmail;
    }
}
