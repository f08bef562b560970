package lv.inbox.mailapp.dal.outbox;

import android.accounts.Account;

/**
 * Wraps an {@link OutboxDataSource} for the callers that use the Rx data sources.
 */
public class RXOutboxDataSource {

    public interface Factory {
        RXOutboxDataSource create(Account account);
    }

    private final OutboxDataSource dataSource;

    public RXOutboxDataSource(OutboxDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
