/*
 * Wraps each EnvelopeDataSource call in Observable.fromCallable. The database work is deferred
 * until subscription and runs on whatever scheduler the subscriber chooses, and exceptions thrown
 * by the call arrive as onError. Factory builds one wrapper per account name.
 */
package lv.inbox.mailapp.dal.envelope;

import rx.Observable;

import lv.inbox.mailapp.rest.model.Envelope;

/**
 * {@link EnvelopeDataSource} calls as Observables; each runs when subscribed to.
 */
public class RXEnvelopeDataSource {

    public interface Factory {
        RXEnvelopeDataSource create(String account);
    }

    private final EnvelopeDataSource dataSource;

    public RXEnvelopeDataSource(EnvelopeDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Observable<long[]> getMsgUidsByRowIds(long[] rowIds) {
        return Observable.fromCallable(() -> dataSource.getMsgUidsByRowIds(rowIds));
    }

    /**
     * Emits nothing when there is no such row.
     */
    public Observable<Envelope> getEnvelopeByRowId(long rowId) {
        // filter turns a null result into a completion with no item, so a subscriber sees either
        // one envelope or none.
        return Observable.fromCallable(() -> dataSource.getEnvelopeByRowId(rowId))
                .filter(envelope -> envelope != null);
    }

    public Observable<Integer> deleteByMsgUids(String folder, long[] msguids) {
        return Observable.fromCallable(() -> dataSource.deleteByMsgUids(folder, msguids));
    }

    public Observable<Integer> deleteMessageByFolder(String folder) {
        return Observable.fromCallable(() -> dataSource.deleteMessageByFolder(folder));
    }

    public Observable<Integer> setEnvelopeState(long rowId, int state) {
        return Observable.fromCallable(() -> dataSource.setEnvelopeState(rowId, state));
    }
}
