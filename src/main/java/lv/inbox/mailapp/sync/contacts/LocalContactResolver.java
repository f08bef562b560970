package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;

/**
 * The account's own contacts, written by its sync adapter: what the server sends is stored
 * without marking it as changed on the device.
 */
public class LocalContactResolver extends ContactResolver {
    public LocalContactResolver(Account account) {
        super(account);
    }

    @Override
    protected boolean forAccount() {
        return true;
    }

    @Override
    protected boolean asSyncAdapter() {
        return true;
    }
}
