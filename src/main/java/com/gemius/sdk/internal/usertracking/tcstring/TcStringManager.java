/*
 * Turns the latest TC string data into Audience and AdOcean tracking states and reports each new
 * pair to one listener as a UserTrackingStrategySet. When GDPR applies and a string is present,
 * the string is sent to the Gemius API for decoding. The decoded allowed purposes are cached and
 * checked against the purposes each product requires in the config. start() registers for network
 * and foreground events that retry a failed or cancelled decode; stop() unregisters them and
 * cancels the call; data set before start() is held until start() runs. All state lives in plain
 * unsynchronized fields, and network callbacks are moved onto mainThreadExecutor before they touch
 * it.
 */
package com.gemius.sdk.internal.usertracking.tcstring;

import androidx.annotation.NonNull;

import com.gemius.sdk.internal.communication.api.GemiusApi;
import com.gemius.sdk.internal.communication.api.GemiusApiClient;
import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.log.UserLog;
import com.gemius.sdk.internal.usertracking.GemiusTcfConfig;
import com.gemius.sdk.internal.usertracking.OnUserTrackingStateChangedListener;
import com.gemius.sdk.internal.usertracking.PurposesConsentResult;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingState;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingStrategySet;
import com.gemius.sdk.internal.utils.network.NetworkChangeListener;
import com.gemius.sdk.internal.utils.network.NetworkInfoProvider;
import com.gemius.sdk.usertracking.tcf.TcfPurposes;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

public class TcStringManager {

    private static final String TAG = "TcStringManager";

    private final GemiusApiClient gemiusApiClient;
    private final GemiusTcfConfig config;
    private final NetworkInfoProvider networkInfoProvider;
    private final Executor mainThreadExecutor;
    private final AppLifecycleInfoProvider appLifecycleInfoProvider;

    /**
     * Gates every notification and retry: while false, setTcStringData only caches its data,
     * retries return early and decoded results are discarded.
     */
    private boolean isStarted = false;
    private OnUserTrackingStateChangedListener listener = null;
    /**
     * Most recent data from setTcStringData. Callbacks compare it by identity with the data their
     * call was started for, so replacing it makes older results stale. It is never cleared, so it
     * survives stop() and is reused by the next start().
     */
    private TcStringData lastTcStringData = null;
    /**
     * Decoded purposes for lastTcStringData, or null while not yet decoded. Every setTcStringData
     * resets it, so a new string is never judged by old purposes.
     */
    private TcfPurposes lastAllowedPurposes = null;

    /**
     * The decode call in flight, or null. A non-null value blocks retries; the cancel helper and
     * the callbacks set it back to null.
     */
    private Call<String> decodeTcStringCall = null;

    private final NetworkChangeListener networkChangeListener = new NetworkChangeListener() {
        @Override
        public void onNetworkAvailabilityChanged(boolean networkAvailable) {
            // Availability changes may arrive on another thread, so the retry is posted to
            // mainThreadExecutor. Losing connectivity triggers nothing.
            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (networkAvailable) {
                        SDKLog.v(TAG, "Network is available");
                        retryTcStringDecodingIfApplicable();
                    }
                }
            });
        }
    };

    private final AppLifecycleInfoProvider.Listener appLifecycleListener = new AppLifecycleInfoProvider.Listener() {
        @Override
        public void onAppEnteredForeground() {
            SDKLog.v(TAG, "App is in foreground");
            // Returning to the foreground retries a decode that failed or was cancelled; entering
            // the background needs no action.
            retryTcStringDecodingIfApplicable();
        }

        @Override
        public void onAppEnteredBackground() {
        }
    };


    public TcStringManager(GemiusApi gemiusApi, GemiusTcfConfig config,
                           NetworkInfoProvider networkInfoProvider, Executor mainThreadExecutor,
                           AppLifecycleInfoProvider appLifecycleInfoProvider) {
        this.gemiusApiClient = new GemiusApiClient(gemiusApi);
        this.config = config;
        this.networkInfoProvider = networkInfoProvider;
        this.mainThreadExecutor = mainThreadExecutor;
        this.appLifecycleInfoProvider = appLifecycleInfoProvider;
    }

    /**
     * A second call while started returns early, so the new listener is ignored and the first one
     * stays in place.
     */
    public void start(OnUserTrackingStateChangedListener listener) {
        if (isStarted) {
            // already started
            return;
        }
        isStarted = true;
        this.listener = listener;

        networkInfoProvider.addListener(networkChangeListener);
        appLifecycleInfoProvider.addListener(appLifecycleListener);

        // Picks the most complete cached result. Decoded purposes are applied without a request;
        // otherwise cached data is decoded again; otherwise both products are reported as
        // NOT_YET_ESTABLISHED. Each branch notifies at least once, so every start() gives the
        // listener an initial state.
        if (lastAllowedPurposes != null) {
            TcfPurposes allowedPurposes = lastAllowedPurposes;
            SDKLog.d(TAG, "Using last known allowed purposes: " + allowedPurposes);
            updateUserTrackingState(allowedPurposes);
        } else if (lastTcStringData != null) {
            handleTcStringData(lastTcStringData);
        } else {
            // No TC String data yet, so the tracking state is not established.
            UserTrackingState state = UserTrackingState.NOT_YET_ESTABLISHED;
            notifyAboutUserTrackingState(UserTrackingStrategySet.strategySet(state, state));
        }
    }

    public void stop() {
        if (!isStarted) {
            // already stopped
            return;
        }
        // The listener is cleared before the call is cancelled, so no state change from the
        // cancelled call's callbacks reaches the old listener.
        isStarted = false;
        this.listener = null;
        networkInfoProvider.removeListener(networkChangeListener);
        appLifecycleInfoProvider.removeListener(appLifecycleListener);

        // Cached data and purposes are kept. A cancelled decode leaves lastAllowedPurposes null,
        // so the next start() decodes again.
        cancelDecodeTcStringCallIfNeeded();
    }

    public void setTcStringData(@NonNull TcStringData tcStringData) {
        UserLog.d(TAG, "Set TC String: " + tcStringData);

        // Caching happens before the started check, so data set while stopped is what start()
        // later uses; only the last value is kept.
        this.lastTcStringData = tcStringData;
        this.lastAllowedPurposes = null;
        if (!isStarted) {
            // If we are not started, we will wait for start, and then we will decode last tcStringData.
            SDKLog.d(TAG, "Not started, not decoding TC String now");
            return;
        }

        // There is no equality check, so setting the same data again cancels any call in flight
        // and decodes once more.
        handleTcStringData(tcStringData);
    }

    /**
     * Example: a decode failed while offline and the state is NOT_ALLOWED. When the network
     * returns, all four checks pass and lastTcStringData is decoded again. If decoding already
     * succeeded, or a call is still pending, nothing happens.
     */
    public void retryTcStringDecodingIfApplicable() {
        if (!isStarted) {
            // Not started, so nothing to do.
            return;
        }
        TcStringData latestTcStringData = this.lastTcStringData;
        if (latestTcStringData == null) {
            // no TC String Data, so there is nothing to retry.
            return;
        }
        if (lastAllowedPurposes != null) {
            // There is already decoded lastAllowedPurposes, so there is no need to retry.
            return;
        }
        if (isDecodeTcStringCallInProgress()) {
            // there is already another 'decodeTcString' call in progress, do not start another one
            return;
        }

        SDKLog.d(TAG, "Retry TC String decoding...");
        handleTcStringData(latestTcStringData);
    }

    private boolean isDecodeTcStringCallInProgress() {
        return decodeTcStringCall != null;
    }

    private void cancelDecodeTcStringCallIfNeeded() {
        Call<String> callToCancel = decodeTcStringCall;
        if (callToCancel != null) {
            if (!callToCancel.isCanceled()) {
                SDKLog.v(TAG, "Canceling previous decodeTcString call");
                callToCancel.cancel();
            }
            // Cleared even when the call was already cancelled. The in-progress check then reports
            // false, and the old call's error callback no longer matches the current call.
            decodeTcStringCall = null;
        }
    }

    private void handleTcStringData(TcStringData tcStringData) {
        // Any earlier decode is dropped first, so at most one call is tracked at a time.
        cancelDecodeTcStringCallIfNeeded();

        // There are three outcomes. If GDPR does not apply, both products are ALLOWED. If GDPR
        // applies but there is no string, both are NOT_ALLOWED. If a string is present, both are
        // NOT_YET_ESTABLISHED until the decode finishes.
        if (!tcStringData.gdprApplies()) {
            SDKLog.i(TAG, "GDPR does not apply - assume consents are granted");
            UserTrackingState state = UserTrackingState.ALLOWED;
            notifyAboutUserTrackingState(UserTrackingStrategySet.strategySet(state, state));
        } else {
            String tcString = tcStringData.getTcString();
            if (tcString == null) {
                SDKLog.w(TAG, "TC String is null - assume consents are NOT granted");
                UserTrackingState state = UserTrackingState.NOT_ALLOWED;
                notifyAboutUserTrackingState(UserTrackingStrategySet.strategySet(state, state));
            } else {
                UserTrackingState state = UserTrackingState.NOT_YET_ESTABLISHED;
                // Notified before the request, so the listener stops acting on a state derived
                // from the previous string while decoding runs.
                notifyAboutUserTrackingState(UserTrackingStrategySet.strategySet(state, state));

                SDKLog.d(TAG, "Decoding TC String...");
                // Holds this request's Call so onError can tell it apart from a later one. It is
                // set only after decodeTcString returns, so a callback delivered during that call
                // sees null and skips the comparison.
                final AtomicReference<Call<String>> thisCall = new AtomicReference<>();
                decodeTcStringCall = gemiusApiClient.decodeTcString(tcString, new GemiusApiClient.ResultListener<TcfPurposes>() {
                    @Override
                    public void onSuccess(@NonNull TcfPurposes result) {
                        decodeTcStringCall = null;

                        // check if this result is still relevant
                        TcStringData latest = lastTcStringData;
                        // An identity check, not equals: new data that is equal in value still
                        // makes this result stale.
                        if (latest != null && latest != tcStringData) {
                            SDKLog.d(TAG, "TC String data has changed, ignore decoded result");
                            return;
                        }

                        if (!isStarted) {
                            SDKLog.d(TAG, "No longer started, ignore decoded result");
                            return;
                        }

                        TcfPurposes allowedPurposes = result;
                        // Cached before notifying, so onConfigPurposesChanged, retries and a later
                        // start() can reuse it without another request.
                        lastAllowedPurposes = allowedPurposes;
                        updateUserTrackingState(allowedPurposes);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A cancelled or replaced call (stop, then start with the same data)
                        // must not clear the newer call or report NOT_ALLOWED over it.
                        if (lastTcStringData != tcStringData
                                || (thisCall.get() != null && thisCall.get() != decodeTcStringCall)) {
                            SDKLog.d(TAG, "TC String data has changed, ignore decode error");
                            return;
                        }
                        decodeTcStringCall = null;
                        SDKLog.e(TAG, "Failed to decode TC String, assume consents are NOT granted: " + e);
                        UserTrackingState state = UserTrackingState.NOT_ALLOWED;
                        // A failure is treated as refusal for both products. lastAllowedPurposes
                        // stays null, so a later network or foreground event retries the decode.
                        notifyAboutUserTrackingState(UserTrackingStrategySet.strategySet(state, state));
                    }
                });
                thisCall.set(decodeTcStringCall);
            }
        }
    }

    private void updateUserTrackingState(@NonNull TcfPurposes allowedPurposes) {
        SDKLog.d(TAG, "Allowed purposes: " + allowedPurposes);

        // Example: allowed purposes are {1, 3}, Audience needs {1} and AdOcean needs {1, 2}.
        // Audience has consent with nothing missing. AdOcean lacks purpose 2 and gets the state
        // for false.
        PurposesConsentResult audienceConsentResult = hasConsentForPurposes(allowedPurposes, config.getAudiencePurposes());
        PurposesConsentResult adOceanConsentResult = hasConsentForPurposes(allowedPurposes, config.getAdOceanPurposes());
        SDKLog.i(TAG, "Audience: " + audienceConsentResult);
        SDKLog.i(TAG, "AdOcean: " + adOceanConsentResult);

        // Each product is decided independently, so the two states may differ.
        UserTrackingState audienceState = UserTrackingState.fromBoolean(audienceConsentResult.hasConsent());
        UserTrackingState adOceanState = UserTrackingState.fromBoolean(adOceanConsentResult.hasConsent());

        notifyAboutUserTrackingState(UserTrackingStrategySet.strategySet(audienceState, adOceanState));
    }

    /**
     * Checks the cached purposes against the config's current requirements without a request.
     * Before a successful decode it does nothing, leaving the earlier state in place.
     */
    public void onConfigPurposesChanged() {
        if (!isStarted) {
            return;
        }
        TcfPurposes allowedPurposes = lastAllowedPurposes;
        if (allowedPurposes != null) {
            updateUserTrackingState(allowedPurposes);
        }
    }

    private void notifyAboutUserTrackingState(UserTrackingStrategySet userTrackingStrategySet) {
        // Read once into a local so the null check and the call use the same reference. After
        // stop() the field is null and notifications are dropped.
        OnUserTrackingStateChangedListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onUserTrackingStateChanged(userTrackingStrategySet);
        }
    }

    @NonNull
    private PurposesConsentResult hasConsentForPurposes(TcfPurposes allowedPurposes, TcfPurposes requiredPurposes) {
        Set<Integer> allowedPurposesIds = allowedPurposes.getPurposeIds();
        Set<Integer> requiredPurposeIds = requiredPurposes.getPurposeIds();
        // An empty required set is contained in any set, so a product with no configured purposes
        // counts as having consent.
        boolean hasAllRequired = allowedPurposesIds.containsAll(requiredPurposeIds);

        Set<Integer> missingPurposeIds = getMissingPurposeIds(requiredPurposeIds, allowedPurposesIds);
        return new PurposesConsentResult(hasAllRequired, new TcfPurposes(missingPurposeIds));
    }

    @NonNull
    private Set<Integer> getMissingPurposeIds(Set<Integer> required, Set<Integer> allowed) {
        // Works on a copy so the set passed in is left unchanged by removeAll. Example: required
        // {1, 2} with allowed {1, 3} gives {2}.
        Set<Integer> result = new HashSet<>(required);
        result.removeAll(allowed);
        return result;
    }
}
