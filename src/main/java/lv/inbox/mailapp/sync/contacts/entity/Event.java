package lv.inbox.mailapp.sync.contacts.entity;

/**
 * A dated event of a contact (birthday, anniversary), the date as the provider stores it.
 */
public class Event {
    private int type;
    private String date;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
