/*
 * Holds a contact group's local row id, server id, title, notes and sync tag. The no-argument
 * constructor leaves localID at 0 and the strings null, and the five-argument constructor sets all
 * five fields.
 */
package lv.inbox.mailapp.sync.contacts.entity;

/**
 * A contact group: its local row id and its id on the server.
 */
public class ContactGroup {
    /**
     * localID and remoteId are set independently; changing one does not touch the other.
     */
    private long localID;
    private String remoteId;
    private String title;
    private String notes;
    /**
     * syncTag is stored exactly as given; nothing in this class generates it.
     */
    private String syncTag;

    public ContactGroup() {
    }

    public ContactGroup(long localID, String remoteId, String title, String notes, String syncTag) {
        this.localID = localID;
        this.remoteId = remoteId;
        this.title = title;
        this.notes = notes;
        this.syncTag = syncTag;
    }

    public long getLocalID() {
        return localID;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSyncTag() {
        return syncTag;
    }

    public void setSyncTag(String syncTag) {
        this.syncTag = syncTag;
    }
}
