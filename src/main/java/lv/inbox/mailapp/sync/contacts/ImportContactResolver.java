package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;

/**
 * The account's own contacts, written as a plain app: imported contacts are marked as changed on
 * the device, so the next sync uploads them.
 */
public class ImportContactResolver extends ContactResolver {
    public ImportContactResolver(Account account) {
        super(account);
    }

    @Override
    protected boolean forAccount() {
        return true;
    }

    @Override
    protected boolean asSyncAdapter() {
        return false;
    }
}
