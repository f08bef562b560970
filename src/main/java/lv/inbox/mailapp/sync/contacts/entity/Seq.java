package lv.inbox.mailapp.sync.contacts.entity;

/**
 * A sequence record of the contacts sync stream: the position the next qsync starts from.
 */
public class Seq {
    private long seq;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
