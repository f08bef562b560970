package lv.inbox.mailapp.rest.model;

import java.util.Collections;
import java.util.List;

import lv.inbox.v2.messagelist.model.Delta;
import lv.inbox.v2.messagelist.model.FlagChange;

/**
 * What changed in a folder since a known state (the answer of a quick sync), and the new state.
 */
public class FolderDelta {

    private final Delta delta;
    private final FolderState state;

    public FolderDelta(Delta delta, FolderState state) {
        this.delta = delta;
        this.state = state;
    }

    public FolderState getState() {
        return state;
    }

    public long[] getVanishedMsguids() {
        if (delta == null || delta.getVanished() == null) {
            return new long[0];
        }
        List<Long> uids = delta.getVanished().getMsguids();
        long[] result = new long[uids.size()];
        for (int i = 0; i < result.length; i++) result[i] = uids.get(i);
        return result;
    }

    /**
     * Messages whose flags changed; a msguid not stored locally is a new message.
     */
    public List<FlagChange> getFlagChanges() {
        return delta == null ? Collections.emptyList() : delta.getFlagChanges();
    }
}
