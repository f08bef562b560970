/*
 * Holds one SIP address of a contact with an int type and a free-text label. The type starts at 0
 * and the strings at null, and they change only through the setters.
 */
package lv.inbox.mailapp.sync.contacts.entity;

/**
 * A SIP address of a contact.
 */
public class SipAddress {
    private String address;
    private int type;
    private String typeLabel;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }
}
