package lv.inbox.mailapp.rest.model;

import java.io.Serializable;

/**
 * An attachment as the mail API lists it in a message: href is the mail API path to fetch it from.
 */
public class Attachment implements Serializable {

    public String name;
    public String mime;
    public String href;
    public int id;
}
