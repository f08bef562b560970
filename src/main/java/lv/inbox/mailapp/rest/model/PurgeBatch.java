package lv.inbox.mailapp.rest.model;

/**
 * One folder's msguids to purge, sent in a batch.
 */
public class PurgeBatch {

    public final String folder;
    public final long[] msguids;

    public PurgeBatch(String folder, long[] msguids) {
        this.folder = folder;
        this.msguids = msguids;
    }
}
