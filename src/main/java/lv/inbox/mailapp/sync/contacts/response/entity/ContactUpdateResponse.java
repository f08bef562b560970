package lv.inbox.mailapp.sync.contacts.response.entity;

import lv.inbox.mailapp.sync.contacts.entity.Contact;

/**
 * The server's answer to a contact added or changed: the contact as stored (with its id) and the
 * sequence id of the change.
 */
public class ContactUpdateResponse {
    private long seqId;
    private UpdateResponse result;
    private String request;

    public long getSeqId() {
        return seqId;
    }

    public UpdateResponse getResult() {
        return result;
    }

    public String getRequest() {
        return request;
    }

    public static class UpdateResponse {
        private Contact contact;

        public Contact getContact() {
            return contact;
        }
    }
}
