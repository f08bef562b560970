package lv.inbox.mailapp.sync.contacts.response.entity;

import lv.inbox.mailapp.sync.contacts.entity.Contact;

/**
 * The server's answer to a contact added or changed: the contact as stored (with its id) and the
 * sequence id of the change.
 */
public class ContactUpdateResponse {
    private long seqId;
    private Result result;

    public long getSeqId() {
        return seqId;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private Contact contact;

        public Contact getContact() {
            return contact;
        }
    }
}
