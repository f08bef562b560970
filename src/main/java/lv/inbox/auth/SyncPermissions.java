package lv.inbox.auth;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;

import lv.inbox.mailapp.util.Prefs;

/**
 * Turns the contacts sync (request code 1) and the calendar sync (request code 2) of an account
 * on once the user grants the permissions they need, and off again.
 */
public class SyncPermissions {

    private static final int CONTACTS = 1;

    private final Prefs prefs;

    public SyncPermissions(Prefs prefs) {
        this.prefs = prefs;
    }

    private static String[] permissions(int requestCode) {
        if (requestCode == CONTACTS) {
            return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        }
        return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    }

    private static String authority(int requestCode) {
        return requestCode == CONTACTS ? ContactsContract.AUTHORITY : CalendarContract.AUTHORITY;
    }

    /**
     * Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult
     * with the same request code, which hands it to resolve.
     */
    public void ask(int requestCode, Activity activity) {
        ActivityCompat.requestPermissions(activity, permissions(requestCode), requestCode);
    }

    public void revert(int requestCode, Account account) {
        ContentResolver.setSyncAutomatically(account, authority(requestCode), false);
        ContentResolver.setIsSyncable(account, authority(requestCode), 0);
    }

    /**
     * Turns the sync on when every asked permission was granted and off otherwise; returns
     * whether it is on.
     */
    public boolean resolve(int requestCode, Account account, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            ContentResolver.setIsSyncable(account, authority(requestCode), 1);
            ContentResolver.setSyncAutomatically(account, authority(requestCode), true);
        } else {
            revert(requestCode, account);
        }
        return granted;
    }
}
