package lv.inbox.mailapp.sync.contacts.response.entity;

import lv.inbox.mailapp.sync.contacts.entity.Contact;
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup;

/**
 * A whole address book at once: its groups, its contacts and the sequence id that a later qsync
 * starts from.
 */
public class ContactSnapshotResponse {
    private long seqId;
    private Contact[] contacts;
    private ContactGroup[] groups;

    public long getSeqId() {
        return seqId;
    }

    public Contact[] getContacts() {
        return contacts;
    }

    public ContactGroup[] getGroups() {
        return groups;
    }
}
