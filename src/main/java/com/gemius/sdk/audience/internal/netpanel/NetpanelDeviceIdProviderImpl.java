/*
 * Supplies a device id by picking, in order, the Google advertising id fetched through Play
 * Services, the id last stored in the SDK's shared preferences, or an empty string. getDeviceId
 * reads the stored value first, then calls getAdvertisingId. That method returns the per-instance
 * cached id if there is one; otherwise it checks Play Services availability and queries
 * AdvertisingIdClient. A non-empty fetched id is written back to preferences for later fallback.
 * AdvertisingIdClient.getAdvertisingIdInfo blocks, and on the main thread it throws
 * IllegalStateException, which is caught and yields an empty string.
 */
package com.gemius.sdk.audience.internal.netpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;

import com.gemius.sdk.internal.Dependencies;
import com.gemius.sdk.internal.log.SDKLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class NetpanelDeviceIdProviderImpl implements NetpanelDeviceIdProvider {

    private static final String TAG = "GemiusSDK";

    private static final String PREF_ADVERTISING_ID = "pref_advertising_id";

    /**
     * Per-instance cache. It is set only after a non-empty id has been fetched, so it stays null
     * after failed lookups.
     */
    private String advertisingId;

    @NonNull
    @Override
    public String getDeviceId(Context context) {
        Context applicationContext = context.getApplicationContext();

        // Read before the fetch. On the first successful fetch it still holds the older stored
        // value, or "" if nothing was ever saved.
        String savedAdvertisingId = getAdvertisingIdFromSharedPrefs(applicationContext);
        SDKLog.v("Saved advertising ID: " + savedAdvertisingId);

        String advertisingId = getAdvertisingId(applicationContext);
        SDKLog.v("Acquired advertising ID: " + advertisingId);
        // Prefers the freshly fetched id. Example: the fetch returns "" because Play Services is
        // unavailable, but preferences hold an id from an earlier run, so that saved id is
        // returned.
        if (advertisingId != null  && !"".equals(advertisingId)) {
            // If we've got advertisingId, use it
            advertisingId = advertisingId;
        } else  if (savedAdvertisingId != null && !"".equals(savedAdvertisingId)) {
            // Otherwise fall back to the previously saved advertisingId
            advertisingId = savedAdvertisingId;
        } else {
            // Otherwise just use empty string
            advertisingId = "";
        }

        SDKLog.v("Device ID: " + advertisingId);
        // Never null: each branch above assigns a non-null string.
        return advertisingId;
    }

    private String getAdvertisingId(Context context) {
        // Returns the cached id without checking Play Services again.
        if (advertisingId != null) return advertisingId;

        Context applicationContext = context.getApplicationContext();

        try {
            // Check Google Play Services availability.
            // If it is not available, then we cancel id obtaining with empty string.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
                    != ConnectionResult.SUCCESS) {
                // Any status other than SUCCESS returns "" without trying the fetch. That result
                // is not cached, so availability is checked again on the next call.
                return "";
            } else {
                advertisingId = null;
            }
        } catch (NoClassDefFoundError | IllegalStateException e) {
            // If the Play Services classes are absent, or the availability check throws
            // IllegalStateException, the error is logged and the app's own process is killed.
            Log.e(TAG, "Google Play Services is REQUIRED for GemiusAudience and GemiusStream. Please add it to your project");
            Process.killProcess(Process.myPid());
        }

        String playServicesAdvertisingId = getPlayServicesAdvertisingId(applicationContext);
        // Only a non-empty fetched id is saved and cached, and later calls on this instance then
        // return it without retrying. After a failed lookup the next call fetches again.
        if (playServicesAdvertisingId != null && !"".equals(playServicesAdvertisingId)) {
            saveAdvertisingId(applicationContext, playServicesAdvertisingId);
            advertisingId = playServicesAdvertisingId;
        }
        return playServicesAdvertisingId;
    }

    /**
     * Retrieves the Google Play Services advertising identifier, or an empty string on failure.
     */
    private String getPlayServicesAdvertisingId(Context context) {
        // Each failure is logged and ends in "", and a null Info also gives "". Whatever getId
        // returns is passed back unchanged; the caller saves it only when it is non-null and
        // non-empty.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null) {
                return info.getId();
            }
        } catch (IOException | IllegalStateException | GooglePlayServicesRepairableException e) {
            Log.e(TAG, "Gemius SDK needs GooglePlayServices to get Google Advertising ID", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "GooglePlayServices not available now. Gemius SDK needs GooglePlayServices to get Google Advertising ID", e);
        }

        return "";
    }


    private String getAdvertisingIdFromSharedPrefs(Context context) {
        // The default of "" makes a never-saved id look the same as a saved empty one to
        // getDeviceId.
        return getSharedPrefs(context).getString(PREF_ADVERTISING_ID, "");
    }

    private void saveAdvertisingId(Context context, String advertisingId) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously,
        // without reporting failure.
        getSharedPrefs(context).edit().putString(PREF_ADVERTISING_ID, advertisingId).apply();
    }

    private SharedPreferences getSharedPrefs(Context context) {
        // Every access goes through Dependencies.init with the given context.
        return Dependencies.init(context).getGemiusSharedPreferences();
    }

}
