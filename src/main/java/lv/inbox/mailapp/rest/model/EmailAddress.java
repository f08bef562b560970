package lv.inbox.mailapp.rest.model;

import java.io.Serializable;

import lv.inbox.v2.message.model.InternetAddress;

public class EmailAddress implements Serializable {

    private final String address;
    private final String personal;

    public EmailAddress(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    public String toMailAddress() {
        return address;
    }

    /**
     * "personal <address>" as it reads (see v2's toMailPrintableAddress), or the bare address.
     */
    public String toMailPrintableAddress() {
        return new InternetAddress(address, personal).toUnicodeString();
    }

    /**
     * The display name when there is one, otherwise the address.
     */
    @Override
    public String toString() {
        return personal == null || personal.isEmpty() ? address : personal;
    }
}
