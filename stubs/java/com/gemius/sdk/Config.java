/*
 * Stand-in for the Gemius SDK's Config (com.gemius.sdk), which no registry reachable here serves:
 * the settings its callers make, kept in memory, and getSdkUserAgent, which answers with a user
 * agent built from the app info set here and the device.
 */
package com.gemius.sdk;

import android.content.Context;
import android.os.Build;

import com.gemius.sdk.usertracking.DataProcessingConsentSource;

public class Config {
    private static String appName;
    private static String appVersion;
    private static boolean loggingEnabled;
    private static boolean userTrackingEnabled;
    private static DataProcessingConsentSource consentSource;

    public interface UserAgentCallback {
        void onUserAgentResolved(String userAgent);
    }

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setUserTrackingEnabled(boolean enabled) {
        userTrackingEnabled = enabled;
    }

    public static void setDataProcessingConsentSource(DataProcessingConsentSource source) {
        consentSource = source;
    }

    /** Answers at once, on the calling thread. Without app info the package name stands in. */
    public static void getSdkUserAgent(Context context, UserAgentCallback callback) {
        String name = appName != null ? appName : context.getPackageName();
        String version = appVersion != null ? appVersion : "0";
        callback.onUserAgentResolved(name + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + " Build/" + Build.ID + ")");
    }
}
