/*
 * Stand-in for autostarter's AutoStartPermissionHelper (com.judemanutd.autostarter), which no
 * registry reachable here serves: getAutoStartPermission opens the device's autostart settings.
 * Its one caller asks on Xiaomi devices, whose security app holds that screen; where that screen
 * is missing it opens the app's own system settings instead. It answers whether a screen opened.
 */
package com.judemanutd.autostarter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AutoStartPermissionHelper {
    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    private static final ComponentName XIAOMI_AUTOSTART = new ComponentName(
            "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean getAutoStartPermission(Context context) {
        Intent autostart = new Intent().setComponent(XIAOMI_AUTOSTART);
        Intent appDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        for (Intent intent : new Intent[]{autostart, appDetails}) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (ActivityNotFoundException | SecurityException e) {
                    // Try the next screen.
                }
            }
        }
        return false;
    }
}
