package lv.inbox.mailapp.sync.contacts.entity;

/**
 * A phone number of a contact, with its ContactsContract type and label.
 */
public class PhoneNumber {
    private String number;
    private int type;
    private String typeLabel;
    private boolean primary;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /** A phone number without digits carries nothing to store. */
    public boolean isEmpty() {
        return number == null || number.isEmpty();
    }
}
