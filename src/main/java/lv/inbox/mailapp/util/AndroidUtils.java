/*
 * Static helpers that report the platform version, device make, network state, push-service
 * availability and permission state, build a hashed device identifier and a device description,
 * and apply dark mode and locale settings. The only field is the log tag, so calls share no state
 * and each one reads the Context or Build values it is given afresh. getId, getDeviceName and
 * getAppVerionCode feed getGCMRegister, which combines them into one push registration record.
 */
package lv.inbox.mailapp.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lv.inbox.mailapp.activity.main.LanguageContextWrapper;
import lv.inbox.v2.push.GCMRegister;

/**
 * Utility methods that determine available android capabilities like what
 * version of the platform the app is currently running on.
 * 
 */
public class AndroidUtils {

    private static final String TAG = AndroidUtils.class.getCanonicalName();

    /**
     * Check if device run level has a release configuration.
     * 
     * @return true if this is a release build.
     */
    public static boolean isReleaseBuild() {
        // Returns a constant true; no build configuration is consulted.
        return true;
    }

    public static boolean isXiaomi(){
        // The case-insensitive comparison makes "Xiaomi" and "XIAOMI" match alike.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMobileData(final Context ctx) {
        final ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever Wi-Fi is not connected, so a device with no connection at all also
        // reports mobile data.
        return !cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    public static boolean isDataRoaming(final Context ctx){
        final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device without a mobile radio may have no TYPE_MOBILE info; the null check makes that
        // case report false instead of throwing.
        return  networkInfo != null && networkInfo.isRoaming();
    }

    public static void addDarkThemeWebView(final WebSettings webSettings, final String theme, final Context ctx) {
        // Dark applies when the user picked the dark theme, or picked the default theme while the
        // system night-mode bits equal UI_MODE_NIGHT_YES. For example, default theme with the
        // system in night mode gives true, and default theme in day mode gives false.
        boolean isDark = theme.equals(Prefs.THEME_DARK) || (theme.equals(Prefs.THEME_DEFAULT) && (ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        // Algorithmic darkening is set only when the WebView supports it and the device runs API
        // 29 (Q) or later.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING) && AndroidUtils.isPost10())
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, isDark);
        // This check is independent of the one above, so on a WebView that supports both features,
        // both settings are written with the same dark flag.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
            WebSettingsCompat.setForceDark(webSettings, isDark ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
    }

    public static int getFlag() {
        // From API 31, Android requires a PendingIntent to declare its mutability, so
        // FLAG_IMMUTABLE is added there; older releases get FLAG_UPDATE_CURRENT alone.
        if(Build.VERSION.SDK_INT >= 31){
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    @SuppressLint("LongLogTag")
    public static String getId(final Context context) {
        String s = null;
        final TelephonyManager telemphonyService = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telemphonyService != null) {
            try {
                s = telemphonyService.getDeviceId();
            } catch (final SecurityException e) {
                // no permission, fall back to the android id below
            } catch(final Throwable t) {
                // Any failure other than a missing permission is logged, and s stays null so the
                // Android ID fallback below runs.
                Log.e(TAG, "Could not retrieve device id", t);
            }
        }
        // An empty telephony ID is treated like a missing one, so both cases fall back to the
        // secure-settings Android ID.
        if (s == null || s.length() == 0) {
            try {
                s = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch(final Throwable t) {
                Log.e(TAG, "Could not retrieve androidID", t);
                // Build.getSerial is reached only if reading the Android ID throws, not if it
                // merely returns null.
                s = Build.getSerial();
            }
        }
        // The raw identifier is never returned as is; whichever source produced it is passed
        // through StringUtils.sha1Encode first.
        return StringUtils.sha1Encode(s);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static Map<String, String> getDeviceInfo() {
        // A HashMap keeps no insertion order, so callers iterating the result see the keys in
        // arbitrary order.
        final Map<String, String> ret = new HashMap<String, String>();
        ret.put("BOARD", Build.BOARD);
        ret.put("BOOTLOADER", Build.BOOTLOADER);
        ret.put("BRAND", Build.BRAND);
        ret.put("CPU_ABI", Build.CPU_ABI);
        ret.put("CPU_ABI2", Build.CPU_ABI2);
        ret.put("DEVICE", Build.DEVICE);
        ret.put("DISPLAY", Build.DISPLAY);
        ret.put("FINGERPRINT", Build.FINGERPRINT);
        ret.put("HARDWARE", Build.HARDWARE);
        ret.put("HOST", Build.HOST);
        ret.put("MANUFACTURER", Build.MANUFACTURER);
        ret.put("MODEL", Build.MODEL);
        ret.put("PRODUCT", Build.PRODUCT);
        ret.put("SERIAL", Build.SERIAL);
        ret.put("TAGS", Build.TAGS);
        ret.put("TYPE", Build.TYPE);
        ret.put("Build.VERSION.CODENAME", android.os.Build.VERSION.CODENAME);
        ret.put("Build.VERSION.RELEASE", android.os.Build.VERSION.RELEASE);
        ret.put("Build.VERSION.SDK_INT", Integer.toString(android.os.Build.VERSION.SDK_INT));
        // The two app version entries are constant strings rather than values read from the
        // installed package.
        ret.put("lv.inbox.mailapp.VERSION_CODE", "251207122");
        ret.put("lv.inbox.mailapp.VERSION_NAME", "7.0.51");
        return ret;
    }

    /**
     * Each isPre check uses strict less-than and each isPost check uses greater-or-equal, so on
     * the named release itself isPre returns false and isPost returns true.
     */
    public static boolean isPreICS() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isPreHoneyComb() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isPreJB() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isPostM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPostLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPost33() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isPost9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isPost10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isPost12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isPostO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPostKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isPostNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isGooglePlayHuaweiMobileServicesAvailable(final Context ctx) {
        // Google Play services are checked first; because of short-circuit evaluation, Huawei
        // services are queried only when Google's check does not return SUCCESS.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS ||
                HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    public static int getAppVerionCode(final Context ctx) {
        try {
            // GET_CONFIGURATIONS does not affect versionCode; the package's own name is looked up.
            return ctx.getPackageManager().getPackageInfo(ctx.getApplicationInfo().packageName, PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup yields 0, which getUA and getGCMRegister then pass on unchanged.
            return 0;
        }
    }

    public static GCMRegister getGCMRegister(final String regId, final Context ctx, final List<String> userIds) {

        // The provider label is "GOOGLE" only when Google Play services report SUCCESS; every
        // other result, including a device with neither service, is labelled "HMS".
        final GCMRegister register = new GCMRegister(regId, getId(ctx), getDeviceName(),
                getAppVerionCode(ctx), userIds,
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS ? "GOOGLE" : "HMS");
        return register;
    }

    public static PackageInfo getApplicationInfo(final Context ctx) throws PackageManager.NameNotFoundException {
        // Performs the same lookup as getAppVerionCode but returns the whole PackageInfo and lets
        // NameNotFoundException reach the caller.
        return ctx.getPackageManager().getPackageInfo(ctx.getApplicationInfo().packageName, PackageManager.GET_CONFIGURATIONS);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the check below turns
        // into false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean hasReadContactsPerm(final Context ctx) {
            // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so any result
            // other than granted counts as no permission.
            return android.content.pm.PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.READ_CONTACTS);
    }

    public static void setLanguage(final Context ctx, final Resources resources) {
        // A context wrapped with the user's preferred language supplies the configuration and
        // display metrics, which are then written into the given Resources so later lookups
        // resolve in that language.
        resources.updateConfiguration(LanguageContextWrapper.create(ctx, LanguageContextWrapper.getUserPreferLanguage(ctx)).getResources().getConfiguration(),
                LanguageContextWrapper.create(ctx, LanguageContextWrapper.getUserPreferLanguage(ctx)).getResources().getDisplayMetrics());
        LanguageContextWrapper.create(ctx, LanguageContextWrapper.getUserPreferLanguage(ctx));
    }
}
