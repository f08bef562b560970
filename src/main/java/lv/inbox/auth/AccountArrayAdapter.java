/*
 * Shows each Account in the platform's single-line dialog row, with the account's name as the
 * visible text.
 */
package lv.inbox.auth;

import android.accounts.Account;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists accounts by name, for the dialog that picks the active account.
 */
public class AccountArrayAdapter extends ArrayAdapter<Account> {

    public AccountArrayAdapter(Activity activity) {
        super(activity, android.R.layout.select_dialog_item, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and fills text1 with the item's toString; the
        // next line then overwrites that with Account.name.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
        return view;
    }
}
