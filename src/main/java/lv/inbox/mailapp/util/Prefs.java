package lv.inbox.mailapp.util;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Calendar;

import lv.inbox.mailapp.R;

/**
 * The app's own state (active user, tokens, push registration, pending notifications) lives in
 * the SHARED_PREFS file; the user's settings (theme, push, quiet time, tone...) in the default
 * shared preferences, where the settings screen and the theme migration read them.
 */
public class Prefs {

    public static final String SHARED_PREFS = "lv.inbox.mailapp.prefs";

    public static final String ACTIVE_USER = "active_user";
    public static final String ACCESS_TOKEN = "access_token";

    public static final String KEY_THEME = "theme";
    public static final String THEME_DEFAULT = "default";
    public static final String THEME_LIGHT = "light";
    public static final String THEME_DARK = "dark";

    private static final String REG_ID = "registration_id";
    private static final String PENDING_ROW_IDS = "pending_rowids";
    private static final String LAST_NOTIFICATION = "last_notification";

    private static final String KEY_PUSH = "push_notifications";
    private static final String KEY_ADS = "show_ads";
    private static final String KEY_QUIET_TIME = "quiet_time";
    private static final String KEY_QUIET_TIME_FROM = "quiet_time_from";
    private static final String KEY_QUIET_TIME_TO = "quiet_time_to";
    private static final String KEY_RINGTONE = "ringtone";
    private static final String KEY_RINGTONE_THRESHOLD = "ringtone_threshold";
    private static final String KEY_BADGE = "badge_style";
    private static final String KEY_SHOW_IMAGES = "show_images";
    private static final String KEY_ATTACHMENT_PATH = "attachment_save_path";

    private final Context context;
    private final SharedPreferences state;
    private final SharedPreferences settings;

    /**
     * Picks the account to work with: the active user when it is among the accounts, the only
     * account when there is one, otherwise the user chooses.
     */
    public interface SelectedAccountListener {
        void onAccountRecieved(Account account);

        void selectActiveAccount(Account[] accounts);
    }

    public Prefs(Context context) {
        this.context = context;
        this.state = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Prefs(Context context, AppConf appConf) {
        this(context);
    }

    public String getActiveUser() {
        return state.getString(ACTIVE_USER, null);
    }

    public void setActiveUser(String accountName) {
        state.edit().putString(ACTIVE_USER, accountName).apply();
    }

    public void removeActiveUser() {
        state.edit().remove(ACTIVE_USER).apply();
    }

    public void getSelectedAccount(Account[] accounts, SelectedAccountListener listener) {
        String activeUser = getActiveUser();
        for (Account account : accounts) {
            if (account.name.equals(activeUser)) {
                listener.onAccountRecieved(account);
                return;
            }
        }
        if (accounts.length == 1) {
            listener.onAccountRecieved(accounts[0]);
        } else {
            listener.selectActiveAccount(accounts);
        }
    }

    public String getAccessTokenForAccount(String accountName) {
        return state.getString(ACCESS_TOKEN + "." + accountName, null);
    }

    public void setAccessTokenForAccount(String accountName, String token) {
        state.edit().putString(ACCESS_TOKEN + "." + accountName, token).apply();
    }

    public void removeAccessTokenForAccount(String accountName) {
        state.edit().remove(ACCESS_TOKEN + "." + accountName).apply();
    }

    /**
     * Forgets the app's state (active user, tokens, registration); the user's settings stay.
     */
    public void clear() {
        state.edit().clear().apply();
    }

    /**
     * Drops what is stored for a removed account: its own preferences, its token and, when it was
     * the active user, the active user.
     */
    public static void dropDataForAccount(Context context, Account account) {
        context.deleteSharedPreferences(account.name);
        Prefs prefs = new Prefs(context);
        prefs.removeAccessTokenForAccount(account.name);
        if (account.name.equals(prefs.getActiveUser())) {
            prefs.removeActiveUser();
        }
    }

    public String getRegId() {
        return state.getString(REG_ID, "");
    }

    public void setRegId(String regId) {
        state.edit().putString(REG_ID, regId).apply();
    }

    public void removeRegId() {
        state.edit().remove(REG_ID).apply();
    }

    /**
     * Without a stored registration id every account has to register again.
     */
    public boolean haveToReregisterWithGCM(String accountName) {
        return getRegId().isEmpty();
    }

    public boolean isPushEnabled() {
        return settings.getBoolean(KEY_PUSH, true);
    }

    public void setPushState(boolean enabled) {
        settings.edit().putBoolean(KEY_PUSH, enabled).apply();
    }

    public boolean isAdsEnabled(boolean defaultValue) {
        return settings.getBoolean(KEY_ADS, defaultValue);
    }

    public void setAdsEnabled(boolean enabled) {
        settings.edit().putBoolean(KEY_ADS, enabled).apply();
    }

    public boolean isMailPlusAccount(Account account) {
        return new UserPrefs(context, account).isPlus();
    }

    /**
     * The theme name the user chose; before Android 10 the system has no dark mode to follow, so
     * the default there is the light theme.
     */
    public String getThemeMode() {
        return settings.getString(KEY_THEME,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? THEME_DEFAULT : THEME_LIGHT);
    }

    /**
     * The style of the chosen theme: the dark one for the dark theme, and for the default theme
     * while the system is in night mode; the light one otherwise.
     */
    public int getTheme() {
        boolean night = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String mode = getThemeMode();
        return THEME_DARK.equals(mode) || (THEME_DEFAULT.equals(mode) && night)
                ? R.style.Theme_Inbox_Dark : R.style.Theme_Inbox_Light;
    }

    /**
     * True while the clock is inside the quiet hours ("HH:mm", 22:00 to 08:00 unless set); a span
     * whose end is before its start runs past midnight.
     */
    public boolean isQuietTime() {
        if (!settings.getBoolean(KEY_QUIET_TIME, false)) {
            return false;
        }
        int from = minutesOfDay(settings.getString(KEY_QUIET_TIME_FROM, "22:00"));
        int to = minutesOfDay(settings.getString(KEY_QUIET_TIME_TO, "08:00"));
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (from <= to) {
            return minute >= from && minute < to;
        }
        return minute >= from || minute < to;
    }

    private static int minutesOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * The time of the last notification that was announced.
     */
    public long getThreshold() {
        return state.getLong(LAST_NOTIFICATION, 0L);
    }

    public void storeThreshold(long timestamp) {
        state.edit().putLong(LAST_NOTIFICATION, timestamp).apply();
    }

    /**
     * The least gap between two announced notifications; the setting holds seconds.
     */
    public long getThresholdBetweenNotificationsMiliseconds() {
        return Long.parseLong(settings.getString(KEY_RINGTONE_THRESHOLD, "0")) * 1000L;
    }

    /**
     * The chosen tone, the system's notification sound when none was chosen, or null for silence
     * (an empty choice).
     */
    public Uri getNotificationTone() {
        String tone = settings.getString(KEY_RINGTONE, null);
        if (tone == null) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        return tone.isEmpty() ? null : Uri.parse(tone);
    }

    public int badge() {
        return Integer.parseInt(settings.getString(KEY_BADGE, "1"));
    }

    public boolean haveToShowImages() {
        return settings.getBoolean(KEY_SHOW_IMAGES, false);
    }

    public String getSaveAttachmentDefaultPath() {
        return Environment.DIRECTORY_DOWNLOADS;
    }

    public String getSaveAttachmentPath() {
        return settings.getString(KEY_ATTACHMENT_PATH, getSaveAttachmentDefaultPath());
    }

    /**
     * Row ids of the messages that were notified and not opened yet, oldest first.
     */
    public void putPengingRowid(long rowId) {
        String ids = state.getString(PENDING_ROW_IDS, "");
        state.edit().putString(PENDING_ROW_IDS, ids.isEmpty() ? Long.toString(rowId) : ids + "," + rowId).apply();
    }

    public long[] getPengingRowIds() {
        String ids = state.getString(PENDING_ROW_IDS, "");
        if (ids.isEmpty()) {
            return new long[0];
        }
        String[] parts = TextUtils.split(ids, ",");
        long[] rowIds = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            rowIds[i] = Long.parseLong(parts[i]);
        }
        return rowIds;
    }
}
