package lv.inbox.mailapp.sync.contacts.response.entity;

import lv.inbox.mailapp.sync.contacts.entity.Contact;
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup;

/**
 * One line of the qsync stream: a change to a contact (contactId, contact) or a group (recordId,
 * group), or a request to sync everything again, with the change's sequence id.
 */
public class SyncResponse {
    public enum Operation {
        Add, Update, Remove, GroupAdd, GroupUpdate, GroupRemove, ReSync
    }

    private long seq;
    private Operation operation;
    private String contactId;
    private Contact contact;
    private String recordId;
    private ContactGroup group;

    public long getSeq() {
        return seq;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getContactId() {
        return contactId;
    }

    public Contact getContact() {
        return contact;
    }

    public String getRecordId() {
        return recordId;
    }

    public ContactGroup getGroup() {
        return group;
    }
}
