package lv.inbox.mailapp.rest.model;

/**
 * One page of a folder's or a search's envelopes; next is the URI of the following page.
 */
public class MessageList {

    private Envelope[] messages;
    public String next;

    public Envelope[] getMessages() {
        return messages == null ? new Envelope[0] : messages;
    }
}
