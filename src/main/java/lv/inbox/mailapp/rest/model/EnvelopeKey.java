package lv.inbox.mailapp.rest.model;

import java.io.Serializable;

/**
 * Names one message: the folder it lies in and its msguid there.
 */
public class EnvelopeKey implements Serializable {

    protected String folder;
    protected long msguid;

    public EnvelopeKey(String folder, long msguid) {
        this.folder = folder;
        this.msguid = msguid;
    }

    public String getFolder() {
        return folder;
    }

    public long getMsguid() {
        return msguid;
    }
}
