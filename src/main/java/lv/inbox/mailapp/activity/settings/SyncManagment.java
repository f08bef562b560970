/*
 * Settings screen where the user turns contacts and calendar sync on or off for the signed-in
 * account, resets or imports contacts, and resets calendars. onCreate fetches the account
 * asynchronously, and initUi wires the views only after it arrives, so every handler can read the
 * account field. Switching a toggle on starts a permission request with code 1 (contacts) or 2
 * (calendars), and onRequestPermissionsResult sets the toggle from the outcome. Switching it off
 * reverts the sync right away. Reset and import go through the inner facade, which starts a
 * contact or calendar service with an action and account extras, and status broadcasts from both
 * services are appended to one scrolling text view.
 */
package lv.inbox.mailapp.activity.settings;

import static android.content.ContentResolver.getIsSyncable;
import static android.content.ContentResolver.getSyncAutomatically;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.auth.SyncPermissions;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.main.MainActivity;
import lv.inbox.mailapp.sync.calendar.syncadapter.CalendarManageService;
import lv.inbox.rx.RxBroadcast;

@AndroidEntryPoint
public class SyncManagment extends Hilt_SyncManagment implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = SyncManagment.class.getName();

	private ToggleButton contactSyncToogle;
	private Button importContactsButton;
	private Button resetButton;
	private ScrollView contactStatusScrollView;
	private TextView tvContactImportStatus;
	/**
	 * Created in initUi, so it stays null until the account has been fetched.
	 */
	private SyncManagerServiceFacade managerServiceFacade;

	private ToggleButton calendarsSyncToogle;
	private Button resetCalendarsButton;

	@Inject
	AuthenticationHelper authenticationHelper;

	@Inject
	protected SyncPermissions permissions;
	/**
	 * Set from the authentication callback before initUi runs; every button, toggle and permission
	 * handler passes this account on.
	 */
	private Account account;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_managment_layout);

		// The views are wired only on success, because their handlers all depend on this.account;
		// on error a MainActivity intent goes to reloadActivity.
		subscriptions.add(
			authenticationHelper.getAccount(this)
				.subscribe(
					account -> {
							this.account = account;
							initUi();
					},
					error -> {
						Log.e(TAG, "Got error while fetching account", error);
						// A toast is shown only when the error carries a message, but the activity
						// is reloaded either way.
						if (error.getMessage() != null) {
							Toast.makeText(getContext(), "EFrror: " + error.getMessage(), Toast.LENGTH_SHORT).show();
						}
						reloadActivity(new Intent(this, MainActivity.class));
					}
				)
		);
	}

	/**
	 * True only when automatic sync is on and the account is syncable; getIsSyncable returns 0 for
	 * not syncable and a negative value for unknown, and both count as off.
	 */
	public static boolean isContactSyncEnabled(Account account) {
		return getSyncAutomatically(account, ContactsContract.AUTHORITY)
			&& getIsSyncable(account, ContactsContract.AUTHORITY) > 0;
	}

	private void initUi() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDefaultDisplayHomeAsUpEnabled(true);

		managerServiceFacade = new SyncManagerServiceFacade();
		// Each status extra becomes one line, so a status "Imported 5" is appended as "-> Imported
		// 5". A broadcast without the extra appends "-> null".
		IntentFilter broadcastFilter = new IntentFilter("lv.inbox.mailapp.activity"
			+ ".settings.ContactManageService.BROADCAST");
		subscriptions.add(
			RxBroadcast.fromLocalBroadcast(this, broadcastFilter)
				.subscribe(intent -> {
					String status = intent.getStringExtra("lv.inbox.mailapp.activity.settings" +
						".ContactManageService.STATUS");
					tvContactImportStatus.append("-> "+status + "\n");
					scrollStatusDown();
				})
		);

		// Calendar service statuses go to the same text view as contact statuses.
		IntentFilter calendarFilter =
			new IntentFilter("lv.inbox.mailapp.sync.calendar.syncadapter.CalendarManageService.BROADCAST");
		subscriptions.add(
			RxBroadcast.fromLocalBroadcast(this, calendarFilter)
				.subscribe(intent -> {
                        String status = intent.getStringExtra(
                            "lv.inbox.mailapp.sync.calendar" + ".syncadapter.CalendarManageService.STATUS");
                        tvContactImportStatus.append("-> " + status + "\n");
                        scrollStatusDown();
				})
		);

		contactStatusScrollView = findViewById(R.id.contact_manage_status_scroll);
		tvContactImportStatus = findViewById(R.id.tvContactImportStatus);

		importContactsButton = findViewById(R.id.button_contacts_import);
		resetButton = findViewById(R.id.button_contacts_reset);

		contactSyncToogle = (ToggleButton)findViewById(R.id.contact_sync_toogle);
		// The initial state is set before the listener is attached, so it does not trigger a
		// permission request.
		contactSyncToogle.setChecked(isContactSyncEnabled(account));
		// When switched on, the toggle's final state comes later from onRequestPermissionsResult
		// with request code 1.
		contactSyncToogle.setOnCheckedChangeListener((compoundButton, checked) -> {
			if (checked) {
				permissions.ask(1, this);
			} else {
				permissions.revert(1, account);
				contactSyncToogle.setChecked(checked);
			}
		});

		resetButton.setOnClickListener(v -> askResetRemoteOrLocal());
		importContactsButton.setOnClickListener(v -> selectAccountToImportFrom());

		resetCalendarsButton = findViewById(R.id.button_calendars_reset);
		resetCalendarsButton.setOnClickListener(v -> {
			managerServiceFacade.resetCalendars(account);
		});

		calendarsSyncToogle = (ToggleButton)findViewById(R.id.calendars_sync_toogle);
		// This is the same test as isContactSyncEnabled, applied to the calendar authority.
		calendarsSyncToogle.setChecked(
			getSyncAutomatically(account, CalendarContract.AUTHORITY) &&
				getIsSyncable(account, CalendarContract.AUTHORITY) > 0);
		// Works like the contacts toggle, but uses request code 2.
		calendarsSyncToogle.setOnCheckedChangeListener((compoundButton, checked) -> {
			if (checked) {
				permissions.ask(2, this);
			} else {
				permissions.revert(2, account);
				calendarsSyncToogle.setChecked(checked);
			}
		});
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void scrollStatusDown() {
		// The scroll is posted so that it runs after the newly appended text has been laid out;
		// otherwise it would stop short of the last line.
		contactStatusScrollView.post(() -> contactStatusScrollView.fullScroll(View.FOCUS_DOWN));
	}

	private void askResetRemoteOrLocal() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Reset remote or local");

		// A mutable holder that the lambdas can capture. It starts at 0 to match the preselected
		// item, so pressing OK without a choice resets local.
		final AtomicInteger selected = new AtomicInteger();
		String[] items = new String[]{"Reset Local", "Reset Remote"};
		builder.setSingleChoiceItems(items, 0, (dialog, which) -> selected.set(which));

		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            switch (selected.get()) {
            case 0:
                managerServiceFacade.resetLocal(account);
                break;

            case 1:
                managerServiceFacade.resetRemote(account);
                break;
            }
        });
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
		// This call overrides the earlier setCancelable(true), so the dialog closes only through
		// its buttons.
		builder.setCancelable(false);
		builder.show();
	}

	private void selectAccountToImportFrom() {
		AccountManager accountManager = AccountManager.get(this);
		Account[] allAccounts = accountManager.getAccounts();
		final List<Account> selectableAccounts = new ArrayList<>();
		final List<String> accountNames = new ArrayList<>();
		for (Account account : allAccounts) {
			// An account is skipped only when both its name and type match the current one, so an
			// account with the same name but a different type stays in the list.
			if (!account.name.equals(this.account.name) || !account.type.equals(this.account.type)) {
				selectableAccounts.add(account);
				accountNames.add(account.name + " (" + account.type + ")");
			}
		}
		// a null entry stands for the local phone storage
		selectableAccounts.add(null);
		accountNames.add("Local Phone");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select to import from");
		// Holds the checked positions in the list. HashSet iteration order is unspecified, so
		// selectedAccounts may not follow the display order.
		final Set<Integer> selectedItems = new HashSet<>();
		builder.setMultiChoiceItems(accountNames.toArray(new String[accountNames.size()]), null,
			(dialog, indexSelected, isChecked) -> {
				if (isChecked) {
					selectedItems.add(indexSelected);
				} else if (selectedItems.contains(indexSelected)) {
					// Set has only remove(Object), so the int is boxed and the entry itself is
					// removed, not a position.
					selectedItems.remove(indexSelected);
				}
			});
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Each index maps back to selectableAccounts. For example, checking only the last item
            // yields {null}, meaning local phone storage. Pressing OK with nothing checked sends
            // an empty array.
            Account[] selectedAccounts = new Account[selectedItems.size()];
            int j = 0;
            for (Integer i : selectedItems) {
                selectedAccounts[j++] = selectableAccounts.get(i);
            }

            managerServiceFacade.importFrom(account, selectedAccounts);
        });
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
		builder.show();
	}


	// request code 1 is the contacts sync, 2 the calendars sync
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The toggle follows the resolved grant. Request codes other than 1 and 2 are resolved but
		// change no toggle.
		boolean granted = this.permissions.resolve(requestCode, account, permissions, grantResults);
		if (requestCode == 1) {
			contactSyncToogle.setChecked(granted);
		} else if (requestCode == 2) {
			calendarsSyncToogle.setChecked(granted);
		}
	}

	/**
	 * Inner class, so each Intent uses the enclosing activity as its context and startService is
	 * called on it. The private constructor leaves the activity as the only creator.
	 */
	public class SyncManagerServiceFacade {

		private SyncManagerServiceFacade() {
		}

		public void resetLocal(Account account) {
			Intent intent = new Intent(SyncManagment.this, ContactManageService.class);
			intent.setAction("action_clear_local");
			// Both reset actions and the import action pass the target account under the same
			// "key_import_to" key.
			intent.putExtra("key_import_to", account);
			startService(intent);
		}

		public void resetRemote(Account account) {
			Intent intent = new Intent(SyncManagment.this, ContactManageService.class);
			intent.setAction("action_clear_remote");
			intent.putExtra("key_import_to", account);
			startService(intent);
		}

		public void importFrom(Account to, Account[] from) {
			Intent intent = new Intent(SyncManagment.this, ContactManageService.class);
			intent.setAction("action_import");
			// The array may include a null entry for local phone storage.
			intent.putExtra("key_import_from", from);
			intent.putExtra("key_import_to", to);
			startService(intent);
		}

		public void resetCalendars(Account account) {
			Intent intent = new Intent(SyncManagment.this, CalendarManageService.class);
			intent.setAction("action_reset");
			// The calendar service receives the account under "account", not the contact service's
			// key.
			intent.putExtra("account", account);
			startService(intent);
		}
	}

	@Override
	public String gemiusId() {
		return "Sync Management";
	}
}
