package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;

/**
 * All the device's contacts, of every account, read as a plain app: the source of an import
 * from other accounts.
 */
public class ExportContactResolver extends ContactResolver {
    public ExportContactResolver(Account account) {
        super(account);
    }

    @Override
    protected boolean forAccount() {
        return false;
    }

    @Override
    protected boolean asSyncAdapter() {
        return false;
    }
}
