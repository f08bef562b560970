package lv.inbox.mailapp.dal.contact;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import lv.inbox.mailapp.rest.model.Contact;

/**
 * Contacts of one account, looked up for address autocompletion.
 */
public interface ContactDataSource {

    interface Factory {
        ContactDataSource create(Account account);
    }

    /**
     * Cursor columns an autocomplete list shows: the name and the email.
     */
    String[] getAutocompleteUiBindings();

    Cursor findByNameOrEmail(String query);

    void addAll(Contact[] contacts) throws RemoteException, OperationApplicationException;

    void addIfNotExists(Contact contact);

    void clear();

    void expire();

    boolean isExpired();

    Contact cursorToContact(Cursor cursor);
}
