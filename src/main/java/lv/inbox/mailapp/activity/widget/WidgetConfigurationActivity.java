/*
 * Runs as a widget's configuration screen. onCreate as shown sets RESULT_CANCELED and finishes at
 * once, so the host drops the new widget. The other members form the selection flow: the spinner
 * listeners fill selectedAccount and selectedFolder, and onConfirmClick saves them through
 * WidgetConf and asks the provider to draw the widget. WidgetConf keeps each widget's account and
 * mailbox in SharedPreferences, under keys prefixed with the widget id.
 */
package lv.inbox.mailapp.activity.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import java.util.List;

import javax.inject.Inject;

import lv.inbox.mailapp.MailAppApplication;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.AppStateFragmentActivity;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.v2.folders.data.FolderRepository;

@SuppressWarnings("deprecation")
public class WidgetConfigurationActivity extends AppStateFragmentActivity {

    private static final String TAG = "lv.inbox.mailapp.activity.widget.WidgetConfigurationActivity";

    private static final boolean WIDGETS_ENABLED = false;

    @Inject
    FolderRepository folderRepository;

    // UI elements
    private Spinner accountSpinner;
    private Spinner folderSpinner;
    private Button okBtn;

    // UI adapters
    ArrayAdapter<String> accountSpinnerAdapter;
    ArrayAdapter<String> folderArrayAdapter;

    // Variables
    String selectedAccount;
    String selectedFolder;
    /**
     * Starts as INVALID_APPWIDGET_ID and is the id sent back to the host and used as the
     * WidgetConf key.
     */
    private int addId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public String gemiusId() {
        return "Widget Configuration";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MailAppApplication.getComponent(this).inject(this);
        // Widgets are disabled: cancel the configuration right away
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onConfirmClick(View v) {
        // Make sure we pass back the original appWidgetId
        if (selectedAccount == null || selectedFolder == null) {
            Toast.makeText(getContext(), R.string.select_account,
                    Toast.LENGTH_SHORT).show();
            return;
        }


        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, addId);
        // The host reads EXTRA_APPWIDGET_ID from this result, so it has to be set before finish.
        setResult(RESULT_OK, resultValue);


        final WidgetConf conf = new WidgetConf(addId, getContext());
        // Both setters commit synchronously, so updateAppWidget below already reads the new
        // account and mailbox.
        conf.setAccount(selectedAccount).setMailbox(selectedFolder);


        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());


        InboxAppWidgetProvider.updateAppWidget(getContext(), appWidgetManager, addId);
        finish();
    }

    final void loadFolderListForAccount(String account) {
        Bundle args = new Bundle();
        args.putString(Prefs.ACTIVE_USER, account);
        // The observer is bound to this activity's lifecycle; each emitted list fully replaces the
        // folder adapter's contents.
        folderRepository.listFor(account).observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                folderArrayAdapter.clear();
                folderArrayAdapter.addAll(strings);
            }
        });
    }

    private void loadAccounts() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType(appConf.getAccountType());

        // With no account of the app's type there is nothing to configure, so the screen shows a
        // toast and closes.
        if (accounts.length < 1) {
            Toast.makeText(this, R.string.no_accounts_found, Toast.LENGTH_LONG).show();
            finish();
        } else {
            for (Account a : accounts) {
                accountSpinnerAdapter.add(a.name);
            }
        }
    }


    /**
     * Stores one widget's account and mailbox in a preferences file shared by all widgets, told
     * apart by the widget id in each key.
     */
    public static class WidgetConf {
        private static final String ACCOUNT = "account";
        private static final String MAILBOX = "mailbox";

        private final Context context;
        private SharedPreferences _prefs;
        private final int widgetId;

        public WidgetConf(int widgetID, Context context) {
            this.context = context;
            this.widgetId = widgetID;
        }

        private String getKey(String key) {
            // Widget id 42 and key account give the preference key "42.account".
            return widgetId + "." + key;
        }

        public WidgetConf setAccount(String account) {
            // commit writes synchronously, so a later getAccount on any WidgetConf for the same id
            // sees the value.
            getPrefs().edit().putString(getKey(ACCOUNT), account).commit();
            return this;
        }

        public String getAccount() {
            return getPrefs().getString(getKey(ACCOUNT), null);
        }

        public WidgetConf setMailbox(String mailbox) {
            getPrefs().edit().putString(getKey(MAILBOX), mailbox).commit();
            return this;
        }

        public String getMailbox() {
            return getPrefs().getString(getKey(MAILBOX), null);
        }

        /**
         * Opened lazily and cached; both branches use the same file, named by the activity's
         * simple class name, and differ only in the mode passed for the platform level.
         */
        private SharedPreferences getPrefs() {
            if (_prefs == null) {
                if (!AndroidUtils.isPreHoneyComb()) {
                    _prefs = context.getSharedPreferences(WidgetConfigurationActivity.class.getSimpleName(), Context.MODE_MULTI_PROCESS);
                } else {
                    _prefs = context.getSharedPreferences(WidgetConfigurationActivity.class.getSimpleName(), MODE_PRIVATE);
                }
            }

            return _prefs;
        }
    }
}
