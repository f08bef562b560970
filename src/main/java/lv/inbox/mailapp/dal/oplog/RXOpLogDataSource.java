/*
 * Exposes OpLogDataSource.moveMessage as an Observable that logs the move only when subscribed and
 * then emits the number of messages covered. Factory builds one wrapper per Account.
 */
package lv.inbox.mailapp.dal.oplog;

import android.accounts.Account;

import rx.Observable;

/**
 * {@link OpLogDataSource} calls as Observables; each runs when subscribed to.
 */
public class RXOpLogDataSource {

    public interface Factory {
        RXOpLogDataSource create(Account account);
    }

    private final OpLogDataSource dataSource;

    public RXOpLogDataSource(OpLogDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Observable<Integer> moveMessage(String fromFolder, String toFolder, long[] msguids) {
        return Observable.fromCallable(() -> dataSource.moveMessage(fromFolder, toFolder, msguids));
    }
}
