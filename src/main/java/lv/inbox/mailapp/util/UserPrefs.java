/*
 * Keeps three flags for one account (plus status, push registration and whether calendar
 * permission was asked), each false until set, in a private preferences file named by the
 * account's name. Writes use apply, so a read right after a set already sees the new value while
 * the disk write happens later. Factory hands out an instance for a given account.
 */
package lv.inbox.mailapp.util;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of one account, kept in a preferences file named after the account, which
 * Prefs.dropDataForAccount deletes with the account.
 */
public class UserPrefs {

    private static final String IS_PLUS = "is_plus";
    private static final String REGISTERED_WITH_GCM = "registered_with_gcm";
    private static final String CALENDAR_PERMISSION_ASKED = "calendar_permission_asked";

    private final SharedPreferences prefs;

    public interface Factory {
        UserPrefs create(Account account);
    }

    public UserPrefs(Context context, Account account) {
        // Accounts with the same name share one file, and instances made for the same name read
        // and write the same SharedPreferences object.
        this.prefs = context.getSharedPreferences(account.name, Context.MODE_PRIVATE);
    }

    public boolean isPlus() {
        return prefs.getBoolean(IS_PLUS, false);
    }

    public void setIsPlus(boolean isPlus) {
        prefs.edit().putBoolean(IS_PLUS, isPlus).apply();
    }

    public boolean isRegisteredWithGCM() {
        return prefs.getBoolean(REGISTERED_WITH_GCM, false);
    }

    public void setRegisteredWithGCM(boolean registered) {
        prefs.edit().putBoolean(REGISTERED_WITH_GCM, registered).apply();
    }

    public boolean isCalendarPermissionAsked() {
        return prefs.getBoolean(CALENDAR_PERMISSION_ASKED, false);
    }

    public void setCalendarPermissionAsked(boolean asked) {
        prefs.edit().putBoolean(CALENDAR_PERMISSION_ASKED, asked).apply();
    }
}
