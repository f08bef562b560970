package lv.inbox.mailapp.sync.contacts.entity;

/**
 * An e-mail address of a contact, with its ContactsContract type code and label.
 */
public class Email {
    private String address;
    private int typeCode;
    private String typeLabel;
    private boolean primary;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /** An e-mail without an address carries nothing to store. */
    public boolean isEmpty() {
        return address == null || address.isEmpty();
    }
}
