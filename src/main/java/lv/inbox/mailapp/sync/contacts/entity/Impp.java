/*
 * Holds one instant messaging address of a contact: the address with an int type and label, and an
 * int protocol with a protocol label.
 */
package lv.inbox.mailapp.sync.contacts.entity;

/**
 * An instant messaging address of a contact.
 */
public class Impp {
    private String address;
    private int type;
    private String label;
    /**
     * protocol and protocolLabel are stored side by side with no link enforced between them. The
     * ints start at 0 and the strings at null.
     */
    private int protocol;
    private String protocolLabel;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getProtocolLabel() {
        return protocolLabel;
    }

    public void setProtocolLabel(String protocolLabel) {
        this.protocolLabel = protocolLabel;
    }
}
