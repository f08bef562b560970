/*
 * Tracks, per activity, which billboard ads currently say they can consume a back press, and tells
 * that activity's listeners when it flips between having at least one such ad and having none.
 * onAdBackPressStateChanged turns each ad report into an add to or a removal from
 * activityKeyToAdKeyMap. Only an empty-to-nonempty or nonempty-to-empty change reaches
 * notifyBackPressStateChanged. Activities and ads are keyed by their hashCode values, so objects
 * with equal hash codes share an entry. Both maps are plain HashMaps with no synchronization,
 * while each listener set is copy-on-write.
 */
package com.gemius.sdk.adocean.internal.back;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.gemius.sdk.adocean.AdOcean;
import com.gemius.sdk.adocean.internal.billboard.BillboardAdView;
import com.gemius.sdk.internal.log.SDKLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdOceanOnBackPressManager {

    private static final String TAG = "AdOceanOnBackPressManag";
    private static final boolean DEBUG_LOGS = false; // change to true for debugging

    public void onAdBackPressStateChanged(@NonNull Activity adActivity, @NonNull BillboardAdView billboardAd,
                                          boolean adCanHandleBackPressed) {
        if (adCanHandleBackPressed)
            onAdCanHandleBackPressed(adActivity, billboardAd);
        else
            onAdCannotHandleBackPressed(adActivity, billboardAd);
    }

    private void onAdCanHandleBackPressed(@NonNull Activity adActivity,
                                          @NonNull BillboardAdView billboardAd) {
        int activityKey = getActivityKey(adActivity);
        int adBillboardKey = getAdKey(billboardAd);

        Set<Integer> activityAdSet = activityKeyToAdKeyMap.get(activityKey);
        // True only when this ad is the first for the activity, because the set is missing or
        // empty. Adding a second ad to a set of one leaves it false, so listeners hear a single
        // true.
        boolean changedActivityStateRunsInBackground = activityAdSet == null || activityAdSet.isEmpty();
        if (activityAdSet == null) {
            activityAdSet = new HashSet<>();
        }
        activityAdSet.add(adBillboardKey);
        // A newly created set has to be stored here; for a set that already exists, this stores
        // the same instance again.
        activityKeyToAdKeyMap.put(activityKey, activityAdSet);

        debugLog(getAdName(adBillboardKey) + " in " + getActivityName(activityKey) + " can handle back pressed");
        if (changedActivityStateRunsInBackground) {
            notifyBackPressStateChanged(activityKey, true);
        }
    }

    private void onAdCannotHandleBackPressed(@NonNull Activity adActivity,
                                             @NonNull BillboardAdView billboardAd) {
        int activityKey = getActivityKey(adActivity);
        int adBillboardKey = getAdKey(billboardAd);

        Set<Integer> activityAdSet = activityKeyToAdKeyMap.get(activityKey);
        boolean containsKeyToRemove = false;
        if (activityAdSet != null) {
            containsKeyToRemove = activityAdSet.remove(adBillboardKey);
        }

        // Checked after the removal, so a set that held only this ad is empty now. A missing set
        // counts as well, and the map entry is dropped.
        boolean changedActivityStateRunsInBackground = activityAdSet == null || activityAdSet.isEmpty();
        if (changedActivityStateRunsInBackground) {
            activityKeyToAdKeyMap.remove(activityKey);
        }

        debugLog(getAdName(adBillboardKey) + " in " + getActivityName(activityKey) + " CAN'T handle back pressed");
        // Listeners hear false only when this ad was really in the set and was the last one. A
        // report from an ad that was never added stays silent.
        if (containsKeyToRemove && changedActivityStateRunsInBackground) {
            notifyBackPressStateChanged(activityKey, false);
        }
    }

    @NonNull
    private String getActivityName(int activityKey) {
        return "Activity(" + activityKey + ")";
    }

    @NonNull
    private String getAdName(int adBillboardKey) {
        return "Ad(" + adBillboardKey + ")";
    }

    /**
     * Writes one debug line per activity with its ad count, or a single line when no activity has
     * ads.
     */
    private void logAdsThatCanHandleBackPressed() {
        if (activityKeyToAdKeyMap.isEmpty()) {
            SDKLog.d(TAG, "No ads can handle back pressed");
        } else {
            for (Map.Entry<Integer, Set<Integer>> integerSetEntry : activityKeyToAdKeyMap.entrySet()) {
                Set<Integer> ads = integerSetEntry.getValue();
                int adCount = (ads == null) ? 0 : ads.size();
                SDKLog.d(TAG, "Activity " + integerSetEntry.getKey() + " -> ads: " + adCount);
            }
        }
    }

    /**
     * Listeners are looked up by activity key at call time, so a listener added after a change
     * hears only later changes.
     */
    private void notifyBackPressStateChanged(int activityKey, boolean adCanHandleBackPressed) {
        Set<AdOcean.OnBackPressStateChangedListener> listeners =
                activityKeyToListenerMap.get(activityKey);
        if (listeners != null) {
            for (AdOcean.OnBackPressStateChangedListener listener : listeners) {
                listener.onBackPressStateChanged(adCanHandleBackPressed);
            }
        }
    }

    /**
     * Answers from ad state alone and ignores listeners. An activity that was never reported
     * returns false.
     */
    public boolean canHandleBackPressed(@NonNull Activity adActivity) {
        int activityKey = getActivityKey(adActivity);
        Set<Integer> activityAdSet = activityKeyToAdKeyMap.get(activityKey);
        return activityAdSet != null && !activityAdSet.isEmpty();
    }

    public void addOnBackPressStateChangedListener(@NonNull Activity adActivity,
                                                   @NonNull AdOcean.OnBackPressStateChangedListener listener) {
        int activityKey = getActivityKey(adActivity);
        Set<AdOcean.OnBackPressStateChangedListener> listeners =
                activityKeyToListenerMap.get(activityKey);
        // A CopyOnWriteArraySet keeps only one copy of a listener added twice. Iteration in
        // notifyBackPressStateChanged works on a snapshot, even if a listener removes itself
        // during the callback.
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(listener);
        activityKeyToListenerMap.put(activityKey, listeners);
    }

    public void removeOnBackPressStateChangedListener(@NonNull Activity adActivity,
                                                      @NonNull AdOcean.OnBackPressStateChangedListener listener) {
        int activityKey = getActivityKey(adActivity);
        Set<AdOcean.OnBackPressStateChangedListener> listeners =
                activityKeyToListenerMap.get(activityKey);
        if (listeners != null) {
            listeners.remove(listener);
        }
        // Drops the entry once its last listener is gone, so no key stays for an activity without
        // listeners.
        if (listeners == null || listeners.isEmpty()) {
            activityKeyToListenerMap.remove(activityKey);
        }
    }

    /**
     * Activity key to the keys of ads that can handle back press. The add and remove paths drop an
     * entry once its set is empty.
     */
    private final Map<Integer, Set<Integer>> activityKeyToAdKeyMap = new HashMap<>();
    private final Map<Integer, Set<AdOcean.OnBackPressStateChangedListener>> activityKeyToListenerMap = new HashMap<>();

    private void debugLog(String s) {
        if (DEBUG_LOGS) {
            SDKLog.d(TAG, s);
        }
    }

    /**
     * Keys are int hash codes, so neither map holds the Activity or the view itself.
     */
    private int getActivityKey(Activity activity) {
        return activity.hashCode();
    }

    private int getAdKey(BillboardAdView view) {
        return view.hashCode();
    }
}
