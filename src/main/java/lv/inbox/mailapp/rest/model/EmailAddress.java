package lv.inbox.mailapp.rest.model;

import java.io.Serializable;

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

    /**
     * The display name when there is one, otherwise the address.
     */
    @Override
    public String toString() {
        return personal == null || personal.isEmpty() ? address : personal;
    }
}
