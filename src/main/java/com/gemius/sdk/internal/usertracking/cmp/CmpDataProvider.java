package com.gemius.sdk.internal.usertracking.cmp;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.log.UserLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reads the TCF v2 CMP data stored in shared preferences and observes its changes.
 */
public class CmpDataProvider {
    private static final String TAG = "CmpDataProvider";

    private static final boolean LOG_ANY_CMP_SHARED_PREF_CHANGE = false;

    /**
     * Every key read here shares this prefix. Publisher-restriction keys append a purpose id to
     * their own longer prefix.
     */
    private static final String SHARED_PREF_KEY_PREFIX = "IABTCF_";

    private static final String CMP_SDK_ID_KEY = SHARED_PREF_KEY_PREFIX + "CmpSdkID";
    private static final String TC_STRING_KEY = SHARED_PREF_KEY_PREFIX + "TCString";
    private static final String GDPR_APPLIES_KEY = SHARED_PREF_KEY_PREFIX + "gdprApplies";
    private static final String VENDOR_CONSENTS_KEY = SHARED_PREF_KEY_PREFIX + "VendorConsents";
    private static final String DISCLOSED_VENDORS_KEY = SHARED_PREF_KEY_PREFIX + "DisclosedVendors";
    private static final String PURPOSE_ONE_TREATMENT_KEY = SHARED_PREF_KEY_PREFIX + "PurposeOneTreatment";
    private static final String PURPOSE_CONSENTS_KEY = SHARED_PREF_KEY_PREFIX + "PurposeConsents";
    private static final String PUBLISHER_RESTRICTIONS_KEY_PREFIX = SHARED_PREF_KEY_PREFIX + "PublisherRestrictions";

    private final SharedPreferences preferences;
    private final ScheduledExecutorService scheduledExecutor;
    private final Executor mainThreadExecutor;
    private OnCmpDataChangedListener onCmpDataChangedListener;

    // to avoid creating new instance of RawCmpData on each shared preferences change
    private RawCmpData rawCmpData = RawCmpData.empty();

    /**
     * Pending debounced notification. It is replaced on each relevant change, so only the last one
     * in a burst fires.
     */
    private ScheduledFuture<?> notifyFuture = null;

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; an inline
     * instance could be collected and stop receiving changes.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener onSharedPrefsChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, @Nullable String key) {

            // a null key means the preferences were cleared,
            // so read all the data from scratch and notify the listener
            if (key == null) {
                SDKLog.v(TAG, "Shared preferences cleared");
                rawCmpData = readRawCmpData();
                // Notifies at once rather than debounced. notifyCmpDataChanged also cancels any
                // pending debounced call.
                notifyCmpDataChanged();
                return;
            }

            // Only keys this class knows update rawCmpData in place; other keys in the same
            // preferences are ignored.
            boolean currentCmpDataIsDifferentFromPrevious = handleSharedPreferenceChange(key);
            if (currentCmpDataIsDifferentFromPrevious) {
                // there are many SharedPreferences.OnSharedPreferenceChanged() calls on CMP settings change
                // - we give CMP some time to set all SharedPreferences values and compile them after last call
                scheduleNotifyCmpDataChanged();
            }
        }
    };

    public CmpDataProvider(SharedPreferences preferences,
                           ScheduledExecutorService scheduledExecutor,
                           Executor mainThreadExecutor) {
        this.preferences = preferences;
        this.scheduledExecutor = scheduledExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    public void startObservingCmpDataChanges(OnCmpDataChangedListener onCmpDataChangedListener) {
        // Replaces any earlier listener.
        this.onCmpDataChangedListener = onCmpDataChangedListener;

        // first send the current data to new listener, then start observing the changes
        this.rawCmpData = readRawCmpData();
        notifyCmpDataChanged();

        preferences.registerOnSharedPreferenceChangeListener(onSharedPrefsChangedListener);
    }

    public void stopObservingCmpDataChanges() {
        // The cancel does not recall a notification already handed to mainThreadExecutor.
        preferences.unregisterOnSharedPreferenceChangeListener(onSharedPrefsChangedListener);
        cancelNotifyFutureIfNeeded();
    }

    @NonNull
    private RawCmpData readRawCmpData() {
        // Every key is read afresh. Each getter falls back to its default on a missing or wrongly
        // typed value.
        int cmpSdkId = getCmpSdkId();
        String tcString = getTcString();
        int gdprApplies = getGdprApplies();
        String vendorConsents = getVendorConsents();
        String disclosedVendors = getDisclosedVendors();
        int purposeOneTreatment = getPurposeOneTreatment();
        String purposeConsents = getPurposeConsents();
        AllPublisherRestrictions publisherRestrictions = getAllPublisherRestrictions();

        return new RawCmpData(
                cmpSdkId,
                tcString,
                gdprApplies,
                vendorConsents,
                disclosedVendors,
                purposeOneTreatment,
                purposeConsents,
                publisherRestrictions
        );
    }

    /**
     * Returns the CMP SDK id value as determined by CMP developers. If CmpSdkID is not available then returns -1.
     */
    private int getCmpSdkId() {
        // -1 marks absence, which CmpData.isCmpSdkAvailable treats as no CMP.
        return getInt(CMP_SDK_ID_KEY, -1);
    }

    /**
     * Returns IABTCF_TCString value as it is in TCFv2 String format.
     */
    private @Nullable String getTcString() {
        return getString(TC_STRING_KEY);
    }

    /**
     * Returns IABTCF_gdprApplies, representing a value that indicates if the user is in GDPR area.
     * <table>
     * <tbody><tr>
     * <th>Value</th>
     * <th>Meaning</th>
     * </tr>
     * <tr>
     * <td>-1</td>
     * <td>Unknown (CMP not able to determine geolocation)</td>
     * </tr>
     * <tr>
     * <td>0</td>
     * <td>GDPR does not apply</td>
     * </tr>
     * <tr>
     * <td>1</td>
     * <td>GDPR applies</td>
     * </tr>
     * </tbody></table>
     */
    private int getGdprApplies() {
        // The -1 default means Unknown, which CmpData.gdprApplies treats as not applying.
        return getInt(GDPR_APPLIES_KEY, -1);
    }

    /**
     * The non-restricted Vendors that have consent from the user represented in binary format
     * (1=consent, 0=no consent) ordered by ascending Vendor ID.
     */
    private @Nullable String getVendorConsents() {
        return getString(VENDOR_CONSENTS_KEY);
    }

    /**
     * Records which Vendors have been disclosed to the user within the UI of the CMP.
     * Each character is a '1' or '0'. Character position represents Vendor ID, for
     * example, '1' (or '0') in the 3rd character position indicates that Vendor ID 3
     * has (or has not) been disclosed.
     */
    private @Nullable String getDisclosedVendors() {
        return getString(DISCLOSED_VENDORS_KEY);
    }

    /**
     * A boolean field signaling whether Purpose 1 shall have a special treatment under the
     * Policies. A value of 1 indicates that this special treatment has been invoked and the
     * UI of the CMP is not required to collect Purpose 1 consent. A vendor is permitted to
     * rely on the user having consented to Purpose 1 regardless of the value of
     * PurposesConsent.
     * A value of 0 indicates that the special treatment has not been obtained, whether or
     * not the CMP counts this as an absence of a consent.
     */
    private int getPurposeOneTreatment() {
        // The default of 0 means no special treatment, so purpose 1 then needs an explicit '1' in
        // PurposeConsents.
        return getInt(PURPOSE_ONE_TREATMENT_KEY, 0);
    }

    /**
     * The Purposes for which the user has consented represented in binary format. For example,
     * if the user has consented to Purposes 1 through 4 but not 5, then this field will be
     * “11110”. (A sender may truncate trailing “0”s.)
     */
    private @Nullable String getPurposeConsents() {
        return getString(PURPOSE_CONSENTS_KEY);
    }

    /**
     * Example key: IABTCF_PublisherRestrictions13
     * meaning restrictions for purposeId=13
     */
    private @Nullable String getPublisherRestrictions(String key) {
        return getString(key);
    }

    private @NonNull AllPublisherRestrictions getAllPublisherRestrictions() {
        // All preferences are scanned because the purpose ids that carry restrictions are not
        // known in advance.
        Map<String, ?> all = getAllSharedPreferences();
        Map<Integer, String> restrictions = new HashMap<>();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            PublisherRestrictionsPreference publisherRestrictionsPreference = toPublisherRestrictionsPreference(key);
            if (publisherRestrictionsPreference == null) continue;

            Object valueObject = entry.getValue();
            // Null values are skipped silently. Non-String values are skipped with a warning.
            if (valueObject == null) continue;

            if (!(valueObject instanceof String)) {
                UserLog.w(TAG, "Invalid value for key " + key + ", expected String but found: " + valueObject);
                continue;
            }

            String value = (String) valueObject;
            logStringPreference(key, value);
            restrictions.put(publisherRestrictionsPreference.getPurposeId(), value);
        }

        return new AllPublisherRestrictions(restrictions);
    }

    @NonNull
    private Map<String, ?> getAllSharedPreferences() {
        Map<String, ?> all;
        try {
            // Any exception from getAll, or a null result, becomes an empty map, so the scan then
            // finds no restrictions.
            all = preferences.getAll();
        } catch (Exception e) {
            UserLog.w(TAG, "Exception on attempt to read all shared preferences", e);
            all = Collections.emptyMap();
        }

        return all == null ? Collections.emptyMap() : all;
    }

    private int getInt(String key, int defaultValue) {
        try {
            int value = preferences.getInt(key, defaultValue);
            SDKLog.v(TAG, key + " = " + value);
            return value;
        } catch (ClassCastException e) {
            logPrefReadingException(key, e);
            return defaultValue;
        }
    }

    private @Nullable String getString(String key) {
        try {
            // The caller gets RawCmpData.STRING_NO_VALUE both when the key is missing and when it
            // holds another type.
            String value = preferences.getString(key, RawCmpData.STRING_NO_VALUE);
            logStringPreference(key, value);
            return value;
        } catch (ClassCastException e) {
            logPrefReadingException(key, e);
            return RawCmpData.STRING_NO_VALUE;
        }
    }

    private void logStringPreference(String key, String value) {
        SDKLog.v(TAG, key + " = " + value);
    }

    private void logPrefReadingException(String key, Exception e) {
        UserLog.w(TAG, "Exception on attempt to read preference: " + key, e);
    }

    /**
     * @return true if anything changed in CMP data, false otherwise
     */
    private boolean handleSharedPreferenceChange(@NonNull String key) {
        // Each known key re-reads only its own value into the shared rawCmpData and reports a
        // change, even if the new value equals the old one.
        switch (key) {
            case CMP_SDK_ID_KEY:
                rawCmpData.setCmpSdkId(getCmpSdkId());
                return true;
            case TC_STRING_KEY:
                rawCmpData.setTcString(getTcString());
                return true;
            case GDPR_APPLIES_KEY:
                rawCmpData.setGdprApplies(getGdprApplies());
                return true;
            case VENDOR_CONSENTS_KEY:
                rawCmpData.setVendorConsents(getVendorConsents());
                return true;
            case DISCLOSED_VENDORS_KEY:
                rawCmpData.setDisclosedVendors(getDisclosedVendors());
                return true;
            case PURPOSE_ONE_TREATMENT_KEY:
                rawCmpData.setPurposeOneTreatment(getPurposeOneTreatment());
                return true;
            case PURPOSE_CONSENTS_KEY:
                rawCmpData.setPurposeConsents(getPurposeConsents());
                return true;


            default:
                // A restriction key whose value reads as null is not reported as a change, and the
                // restriction already held for that purpose stays.
                PublisherRestrictionsPreference publisherRestrictionsPreference = toPublisherRestrictionsPreference(key);
                if (publisherRestrictionsPreference != null) {
                    String value = getPublisherRestrictions(publisherRestrictionsPreference.getKey());
                    if (value != null) {
                        rawCmpData.addPublisherRestrictions(publisherRestrictionsPreference.getPurposeId(), value);
                        return true;
                    }
                }

                if (LOG_ANY_CMP_SHARED_PREF_CHANGE) {
                    SDKLog.v(TAG, "Unknown shared preferences change, key: " + key);
                }

                return false;
        }
    }

    @Nullable
    private PublisherRestrictionsPreference toPublisherRestrictionsPreference(String key) {
        // Example: "IABTCF_PublisherRestrictions13" yields purpose id 13. A suffix that is not an
        // integer yields null and a warning.
        if (!key.startsWith(PUBLISHER_RESTRICTIONS_KEY_PREFIX)) return null;

        String purposeIdStr = key.substring(PUBLISHER_RESTRICTIONS_KEY_PREFIX.length());
        int purposeId;
        try {
            purposeId = Integer.parseInt(purposeIdStr);
        } catch (NumberFormatException e) {
            // should never happen, but...
            UserLog.w(TAG, "Invalid TCF key: " + key + ", suffix is not an Integer: " + purposeIdStr);
            return null;
        }

        return new PublisherRestrictionsPreference(purposeId);
    }

    /**
     * we wait a little for finishing changes in CMP data
     */
    private void scheduleNotifyCmpDataChanged() {
        // Cancelling first makes this a debounce: a burst of writes less than 100 ms apart
        // produces one notification, 100 ms after the last write.
        cancelNotifyFutureIfNeeded();

        notifyFuture = scheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // The delay runs on scheduledExecutor, but the listener is always called through
                // mainThreadExecutor.
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        notifyCmpDataChanged();
                    }
                });
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    private void notifyCmpDataChanged() {
        // Any pending debounced call is dropped because this delivery already carries the latest
        // data.
        cancelNotifyFutureIfNeeded();
        if (onCmpDataChangedListener != null)
            onCmpDataChangedListener.onCmpDataChanged(new CmpData(rawCmpData.copy()));
    }

    private void cancelNotifyFutureIfNeeded() {
        if (notifyFuture != null) {
            // cancel(false) lets a run that has already started finish. notifyFuture is not
            // cleared, and cancelling a completed future again has no effect.
            notifyFuture.cancel(false);
        }
    }

    public interface OnCmpDataChangedListener {
        void onCmpDataChanged(CmpData newCmpData);
    }
}
