/*
 * Stand-in for Fabric's Crashlytics (com.crashlytics.android), which no registry reachable here
 * serves: log writes the message to the device log with its priority and tag. No crash report is
 * sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
