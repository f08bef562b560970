package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

/**
 * Tells an address book which contacts provider tables and columns it works on, and in which
 * role it writes: as this account's sync adapter, as a plain app, over one account or all.
 */
public abstract class ContactResolver {
    protected final Account account;

    protected ContactResolver(Account account) {
        this.account = account;
    }

    /** Whether queries and inserts are limited to this account's rows. */
    protected abstract boolean forAccount();

    /** Whether writes come from the sync adapter (the provider then leaves the dirty flag alone). */
    protected abstract boolean asSyncAdapter();

    public Uri syncAdapterURI(Uri baseURI) {
        Uri.Builder builder = baseURI.buildUpon();
        if (forAccount()) {
            builder.appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                    .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type);
        }
        if (asSyncAdapter()) {
            builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
        }
        return builder.build();
    }

    public Uri entriesURI() {
        return syncAdapterURI(RawContacts.CONTENT_URI);
    }

    public Uri dataURI() {
        return syncAdapterURI(ContactsContract.Data.CONTENT_URI);
    }

    public Uri groupURI() {
        return syncAdapterURI(Groups.CONTENT_URI);
    }

    public String entryColumnID() {
        return RawContacts._ID;
    }

    public String entryColumnParentID() {
        return RawContacts.CONTACT_ID;
    }

    public String entryColumnRemoteName() {
        return RawContacts.SOURCE_ID;
    }

    public String entryColumnSyncTag() {
        return RawContacts.SYNC1;
    }

    public String entryColumnDirty() {
        return RawContacts.DIRTY;
    }

    public String entryColumnDeleted() {
        return RawContacts.DELETED;
    }

    public String entryColumnAccountName() {
        return RawContacts.ACCOUNT_NAME;
    }

    public String entryColumnAccountType() {
        return RawContacts.ACCOUNT_TYPE;
    }

    public String entryColumnDisplayName() {
        return RawContacts.DISPLAY_NAME_PRIMARY;
    }
}
