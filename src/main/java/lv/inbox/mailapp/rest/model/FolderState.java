/*
 * Immutable, serializable pair of a folder's uidvalidity and highestmodseq, with getTag joining
 * them into one string that toString also returns.
 */
package lv.inbox.mailapp.rest.model;

import kotlinx.serialization.Serializable;

@Serializable
public class FolderState {

    public final long highestmodseq;
    public final long uidvalidity;

    public FolderState() {
        this(0, 0);
    }

    public FolderState(long highestmodseq, long uidvalidity) {
        this.highestmodseq = highestmodseq;
        this.uidvalidity = uidvalidity;
    }

    /**
     * For example, uidvalidity 5 and highestmodseq 120 give "5-120", and the no-arg constructor
     * gives "0-0".
     */
    public String getTag() {
        return String.format("%d-%d", uidvalidity, highestmodseq);
    }

    @Override
    public String toString() {
        return getTag();
    }
}
