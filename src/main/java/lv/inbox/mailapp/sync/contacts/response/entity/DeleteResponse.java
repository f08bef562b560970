package lv.inbox.mailapp.sync.contacts.response.entity;

/**
 * The server's answer to a contact removed: its id and the sequence id of the change.
 */
public class DeleteResponse {
    private long seqId;
    private String id;

    public long getSeqId() {
        return seqId;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DeleteResponse{seqId=" + seqId + ", id=" + id + "}";
    }
}
