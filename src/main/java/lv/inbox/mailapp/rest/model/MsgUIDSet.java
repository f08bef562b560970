package lv.inbox.mailapp.rest.model;

import java.util.Arrays;

/**
 * The msguids of a folder, with the folder state they were read at.
 */
public class MsgUIDSet {

    private long[] msguids;
    private final FolderState state;

    public MsgUIDSet(long[] msguids, FolderState state) {
        this.msguids = msguids;
        this.state = state;
    }

    public long[] getMsguids() {
        return msguids == null ? new long[0] : msguids;
    }

    public FolderState getState() {
        return state;
    }

    /**
     * Keeps only the newest (highest) limit msguids.
     */
    public void lastLimit(int limit) {
        long[] sorted = getMsguids().clone();
        Arrays.sort(sorted);
        msguids = Arrays.copyOfRange(sorted, Math.max(0, sorted.length - limit), sorted.length);
    }
}
