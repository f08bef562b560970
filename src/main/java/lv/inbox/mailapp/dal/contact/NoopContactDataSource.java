/*
 * A contact source with nothing in it: every lookup returns an empty cursor, every write is
 * dropped, and the data never reports itself as expired.
 */
package lv.inbox.mailapp.dal.contact;

import android.database.Cursor;
import android.database.MatrixCursor;

import lv.inbox.mailapp.rest.model.Contact;

/**
 * Used when the app may not read contacts: it finds nothing and stores nothing.
 */
public class NoopContactDataSource implements ContactDataSource {

    /**
     * The same column names as the cursor below, so an adapter bound to these bindings finds its
     * columns.
     */
    private static final String[] BINDINGS = new String[] { "display_name", "data1" };

    @Override
    public String[] getAutocompleteUiBindings() {
        return BINDINGS;
    }

    @Override
    public Cursor findByNameOrEmail(String query) {
        // Returns an empty cursor rather than null; the _id column is included because cursor
        // adapters require it.
        return new MatrixCursor(new String[] { "_id", "display_name", "data1" });
    }

    @Override
    public void addAll(Contact[] contacts) {}

    @Override
    public void addIfNotExists(Contact contact) {}

    @Override
    public void clear() {}

    @Override
    public void expire() {}

    @Override
    public boolean isExpired() { return false; }

    @Override
    public Contact cursorToContact(Cursor cursor) {
        // Always null, since no cursor from this source ever has a row to convert.
        return null;
    }
}
