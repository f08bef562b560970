/*
 * Settings screen for the contacts of the activity's account. It shows whether Android contacts
 * sync is enabled for that account and lets the user switch it, clear local or remote contacts, or
 * import contacts from other device accounts. Each request goes as an explicit intent to
 * ContactManageService through the inner facade. The service reports progress by local broadcast,
 * and ResponseReceiver appends each report to a scrolling status log. The receiver is registered
 * in onCreate and unregistered in onDestroy, so status lines arrive only while the activity
 * exists, and the account used throughout is inherited from AppStateFragmentActivity.
 */
package lv.inbox.mailapp.activity.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.AppStateFragmentActivity;

public class ContactManagment extends AppStateFragmentActivity {

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;

    private Button importContactsButton;
    private Button resetButton;
    private ScrollView contactStatusScrollView;
    private TextView tvContactImportStatus;
    /**
     * Only builds and sends intents and holds no state of its own, so one instance serves both
     * dialogs.
     */
    private ContactManagerServiceFacade managerServiceFacade;
    private ToggleButton contactSyncToogle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_managment_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);

        managerServiceFacade = new ContactManagerServiceFacade();
        broadcastReceiver = new ResponseReceiver();

        // Registers the ResponseReceiver and its intent filters
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "lv.inbox.mailapp.activity.settings.ContactManageService.BROADCAST");

        // The filter action must equal the action the service broadcasts with;
        // LocalBroadcastManager keeps delivery inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, mStatusIntentFilter);

        contactStatusScrollView = (ScrollView) findViewById(R.id.contact_manage_status_scroll);
        tvContactImportStatus = (TextView) findViewById(R.id.tvContactImportStatus);

        importContactsButton = (Button) findViewById(R.id.button_contacts_import);
        resetButton = (Button) findViewById(R.id.button_contacts_reset);

        contactSyncToogle = (ToggleButton) findViewById(R.id.contact_sync_toogle);
        // getIsSyncable returns a positive value for syncable, 0 for not syncable and a negative
        // value when unknown; only exactly 1 shows as on, so an unknown state shows the toggle
        // off.
        contactSyncToogle.setChecked(
                ContentResolver.getIsSyncable(account, "com.android.contacts") == 1);

        contactSyncToogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both flags follow the toggle. Turning it off stops automatic sync and marks
                // contacts as not syncable (0) for the account, and turning it on enables
                // automatic sync and marks them syncable (1).
                ContentResolver.setSyncAutomatically(account, "com.android.contacts", b);
                ContentResolver.setIsSyncable(account, "com.android.contacts", b ? 1 : 0);
                // The button already holds b here, and CompoundButton calls the listener only on a
                // real change, so this does not recurse.
                contactSyncToogle.setChecked(b);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askResetRemoteOrLocal();
            }
        });

        importContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAccountToImportFrom();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps broadcasts from reaching a receiver whose
        // views belong to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow enabled in onCreate simply closes this screen.
                this.finish();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    /* Scroll scroller to bottom */
    private void scrollStatusDown() {
        // Posting defers the scroll until the text view has laid out the line just appended;
        // scrolling at once could stop short of the newest line.
        contactStatusScrollView.post(new Runnable() {
            @Override
            public void run() {
                contactStatusScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void askResetRemoteOrLocal() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setCancelable(true);
        ab.setTitle("Reset remote or local");
        final String[] choises = new String[]{"Reset Local", "Reset Remote"};
        // An AtomicInteger serves as a mutable holder the anonymous listeners can capture. It
        // starts at 0 to match the preselected item, so pressing OK without touching the list
        // resets local.
        final AtomicInteger itemSelected = new AtomicInteger(0);
        ab.setSingleChoiceItems(choises, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                itemSelected.set(i);
            }
        });
        ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 maps to resetLocal and 1 to resetRemote, following the order of choises;
                // any other index does nothing.
                switch(itemSelected.get()) {
                    case 0:
                        managerServiceFacade.resetLocal(account);
                        break;
                    case 1:
                        managerServiceFacade.resetRemote(account);
                        break;
                    default:
                        break;
                }
            }
        });
        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing
            }
        });
        ab.show();
    }

    private void selectAccountToImportFrom() {
        final AccountManager am = AccountManager.get(this);
        // Lists every account AccountManager returns, of any type; each is shown in the dialog as
        // its name followed by its type in brackets.
        final android.accounts.Account[] accounts = am.getAccounts();

        Log.d(ContactManagment.class.getName(), "ACCOUNTS FOUND: " + Arrays.toString(accounts));

        String[] accountStrings = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            accountStrings[i] = accounts[i].name + " (" + accounts[i].type + ")";
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Select to import from");
        // Holds indices into accounts, not the accounts themselves; checking adds an index and
        // unchecking removes it, and the set cannot hold an index twice.
        final Set<Integer> selectedItems = new HashSet<>();
        ab.setMultiChoiceItems(accountStrings, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                if (b) {
                    selectedItems.add(i);
                } else {
                    selectedItems.remove(i);
                }
            }
        });
        ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The array is sized from the set, so every slot gets filled; the order follows
                // HashSet iteration, not the order shown in the list. With nothing checked, an
                // empty array is still sent to the service.
                Account[] selectedAccounts = new android.accounts.Account[selectedItems.size()];
                int j = 0;
                for (Integer selected : selectedItems) {
                    selectedAccounts[j++] = accounts[selected];
                }
                managerServiceFacade.importFrom(account, selectedAccounts);
            }
        });
        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing
            }
        });
        ab.show();
    }

    // Broadcast receiver for receiving status updates from ContactManageService
    private class ResponseReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra appends "-> null". LocalBroadcastManager delivers on
            // the main thread, so updating the views here is allowed.
            String status = intent.getStringExtra("lv.inbox.mailapp.activity.settings.ContactManageService.STATUS");
            tvContactImportStatus.append("-> " + status + "\n");
            scrollStatusDown();
        }
    }

    /**
     * Each method builds an explicit intent for ContactManageService with an action string and
     * puts the target account under key_import_to; the action tells the service which job to run.
     */
    private class ContactManagerServiceFacade {

        public void resetLocal(android.accounts.Account account) {

            Intent intent = new Intent(ContactManagment.this, ContactManageService.class);
            intent.setAction("action_clear_local");
            intent.putExtra("key_import_to", account);

            ContactManagment.this.startService(intent);
        }

        public void resetRemote(android.accounts.Account account) {

            Intent intent = new Intent(ContactManagment.this, ContactManageService.class);
            intent.setAction("action_clear_remote");
            intent.putExtra("key_import_to", account);

            ContactManagment.this.startService(intent);
        }

        public void importFrom(android.accounts.Account account, android.accounts.Account[] accountsFrom) {

            Intent intent = new Intent(ContactManagment.this, ContactManageService.class);
            intent.setAction("action_import");
            // The source accounts travel as a Parcelable array, next to the target account under
            // the same key the reset actions use.
            intent.putExtra("key_import_from", accountsFrom);
            intent.putExtra("key_import_to", account);

            ContactManagment.this.startService(intent);
        }
    }
}
