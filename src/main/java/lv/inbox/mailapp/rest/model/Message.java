package lv.inbox.mailapp.rest.model;

import java.io.Serializable;

/**
 * A message as the mail API's message call gives it (the fields of v2's message model).
 */
public class Message implements Serializable {

    private long msguid;
    private String folder;
    private EmailAddress[] to;
    private EmailAddress[] cc;
    private EmailAddress[] bcc;
    private Attachment[] attachments;
    private String messageText;
    private String texttype;
    private String[] attributes;
    private boolean authFail;

    public long getMsguid() {
        return msguid;
    }

    public String getFolder() {
        return folder;
    }

    public EmailAddress[] getTo() {
        return to;
    }

    public EmailAddress[] getCCs() {
        return cc;
    }

    public EmailAddress[] getBCCs() {
        return bcc;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * Whether messageText is HTML (texttype "HTML"), not plain text.
     */
    public boolean isHtml() {
        return "HTML".equalsIgnoreCase(texttype);
    }

    public String[] getAttributes() {
        return attributes;
    }

    public boolean hasAuthFail() {
        return authFail;
    }
}
