/*
 * Handles a pick in the account spinner of WidgetConfigurationActivity: it stores the chosen
 * account name on the activity and reloads that account's folders.
 */
package lv.inbox.mailapp.activity.widget;

import android.view.View;
import android.widget.AdapterView;

class AccountSelectedListener implements AdapterView.OnItemSelectedListener {
    final WidgetConfigurationActivity outer;

    public AccountSelectedListener(final WidgetConfigurationActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        outer.selectedAccount = (outer.accountSpinnerAdapter.getItem(pos));
        // Refills the folder adapter for the new account; selectedFolder keeps its earlier value
        // until the folder spinner fires again.
        outer.loadFolderListForAccount(outer.selectedAccount);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
