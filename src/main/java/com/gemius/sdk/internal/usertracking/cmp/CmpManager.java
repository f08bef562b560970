/*
 * Turns each CmpData from CmpDataProvider into a pair of tracking states, Audience then AdOcean,
 * and hands it to the listener given at start. When a CMP SDK id is present but no TC string is, a
 * small state machine waits: it first reports NOT_YET_ESTABLISHED and schedules a timer that
 * switches to NOT_ALLOWED if no string arrives. Once a TC string is seen, the timer is cancelled
 * and GDPR, vendor 328 consent and disclosure, and per-product purposes decide.
 */
package com.gemius.sdk.internal.usertracking.cmp;

import static com.gemius.sdk.internal.usertracking.strategy.UserTrackingState.ALLOWED;
import static com.gemius.sdk.internal.usertracking.strategy.UserTrackingState.NOT_ALLOWED;
import static com.gemius.sdk.internal.usertracking.strategy.UserTrackingState.NOT_YET_ESTABLISHED;

import android.content.SharedPreferences;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.usertracking.GemiusTcfConfig;
import com.gemius.sdk.internal.usertracking.OnUserTrackingStateChangedListener;
import com.gemius.sdk.internal.usertracking.PurposesConsentResult;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingState;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingStrategySet;
import com.gemius.sdk.utils.Duration;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CmpManager {
    private static final String TAG = "CmpManager";

    // TCF vendor id of Gemius
    private static final int GEMIUS_VENDOR_ID = 328;

    private final CmpDataProvider cmpDataProvider;
    private final GemiusTcfConfig config;
    private final ScheduledExecutorService executor;
    /**
     * Volatile because the timeout task reads it on an executor thread; null after stop, which
     * drops any late result.
     */
    private volatile OnUserTrackingStateChangedListener listener;

    private boolean isObservingCmpDataChanges = false;
    /**
     * Latest provider data, kept so onConfigPurposesChanged can re-evaluate without reading
     * preferences; null before the first delivery and after stop.
     */
    private CmpData lastData;
    private ScheduledFuture<?> cmpTimeoutFuture;
    private Duration cmpTimeout = Duration.of(10, TimeUnit.SECONDS);
    private volatile State state = State.BEFORE_WAITING_FOR_TC_STRING;

    public CmpManager(SharedPreferences sharedPreferences,
                      GemiusTcfConfig config,
                      ScheduledExecutorService executor,
                      Executor mainThreadExecutor) {
        this.cmpDataProvider = new CmpDataProvider(sharedPreferences, executor, mainThreadExecutor);
        this.config = config;
        this.executor = executor;
    }

    public void startObservingCmpDataChanges(OnUserTrackingStateChangedListener listener) {
        if (isObservingCmpDataChanges) return;

        isObservingCmpDataChanges = true;
        // Set before the provider call, because the provider delivers the current data
        // synchronously inside that call and a null listener would drop it.
        this.listener = listener;

        cmpDataProvider.startObservingCmpDataChanges(new CmpDataProvider.OnCmpDataChangedListener() {
            @Override
            public void onCmpDataChanged(CmpData newCmpData) {
                lastData = newCmpData;
                updateStrategySet(newCmpData);
            }
        });
    }

    public void stopObservingCmpDataChanges() {
        if (!isObservingCmpDataChanges) return;

        isObservingCmpDataChanges = false;
        this.listener = null;

        cmpDataProvider.stopObservingCmpDataChanges();
        this.lastData = null;

        // Resets the state, so the next start waits for the TC string from scratch.
        stopWaitingForTcString();
    }

    /**
     * Only waits started after this call use the new value; a timer already scheduled keeps the
     * old one.
     */
    public void setCmpTimeout(Duration timeout) {
        if (timeout == null) {
            throw new NullPointerException("Cannot set null CMP timeout");
        }

        SDKLog.v(TAG, "setCmpTimeout: " + timeout);
        this.cmpTimeout = timeout;
    }

    public Duration getCmpTimeout() {
        return cmpTimeout;
    }

    /**
     * Does nothing before the first delivery or after stop.
     */
    public void onConfigPurposesChanged() {
        if (isObservingCmpDataChanges && lastData != null) {
            updateStrategySet(lastData);
        }
    }

    private void updateStrategySet(CmpData cmpData) {
        UserTrackingStrategySet newStrategySet = buildNewStrategySet(cmpData);
        notifyAboutNewStrategySet(newStrategySet);
    }

    private UserTrackingStrategySet buildNewStrategySet(CmpData cmpData) {
        // An id of 0 or less, including the default -1 for a missing key, counts as no CMP SDK:
        // any wait is reset and both products are allowed.
        if (!cmpData.isCmpSdkAvailable()) {
            stopWaitingForTcString();
            SDKLog.i(TAG, "Gemius SDK is configured to use CMP but no CMP SDK found - assume consents are granted");
            return UserTrackingStrategySet.strategySet(ALLOWED, ALLOWED);
        }

        if (!cmpData.isTcStringAvailable()) {
            // Example: first data with id 5 and an empty TC string moves BEFORE to WAITING; later
            // data still without a string returns the same without restarting the timer.
            if (state == State.BEFORE_WAITING_FOR_TC_STRING) {
                startWaitingForTcString();
                return UserTrackingStrategySet.strategySet(NOT_YET_ESTABLISHED, NOT_YET_ESTABLISHED);
            }

            if (state == State.WAITING_FOR_TC_STRING) {
                SDKLog.v(TAG, "Still waiting for TC string - consents are not yet established");
                return UserTrackingStrategySet.strategySet(NOT_YET_ESTABLISHED, NOT_YET_ESTABLISHED);
            }

            // Reached after the timer fired; no new timer starts, so consent stays refused until a
            // string appears or stop resets the state.
            if (state == State.TC_STRING_NOT_AVAILABLE) {
                SDKLog.v(TAG, "TC string still not available - consents are NOT granted");
                return UserTrackingStrategySet.strategySet(NOT_ALLOWED, NOT_ALLOWED);
            }

            if (state == State.TC_STRING_AVAILABLE) {
                // the TC String has disappeared
                SDKLog.i(TAG, "TC string disappeared - consents are NOT granted");
                return UserTrackingStrategySet.strategySet(NOT_ALLOWED, NOT_ALLOWED);
            }
        }

        // Every state returns above when the string is missing, so a TC string is present here; a
        // later missing string takes the disappeared branch.
        cancelCmpTimeoutFuture();
        state = State.TC_STRING_AVAILABLE;

        // True only for value 1, so the unknown value -1 and a missing key also allow both
        // products.
        if (!cmpData.gdprApplies()) {
            SDKLog.i(TAG, "GDPR does not apply - assume consents are granted");
            return UserTrackingStrategySet.strategySet(ALLOWED, ALLOWED);
        }

        // Reads character 328 of the consents string; a shorter string means no consent.
        if (!cmpData.hasVendorConsent(GEMIUS_VENDOR_ID)) {
            SDKLog.i(TAG, "No consent for Gemius vendor ID - consents are NOT granted");
            return UserTrackingStrategySet.strategySet(NOT_ALLOWED, NOT_ALLOWED);
        }

        // A missing or empty disclosed-vendors string counts as disclosed, but a non-empty one
        // shorter than 328 characters does not.
        if (!cmpData.isVendorDisclosed(GEMIUS_VENDOR_ID)) {
            SDKLog.i(TAG, "Gemius vendor has not been disclosed - consents are NOT granted");
            return UserTrackingStrategySet.strategySet(NOT_ALLOWED, NOT_ALLOWED);
        }

        // Example: required purposes {1, 3}, consents "1100" and PurposeOneTreatment 0 give
        // allowed {1, 2}, so purpose 3 is missing and hasConsent is false.
        PurposesConsentResult audienceConsents = cmpData.hasConsentForPurposes(config.getAudiencePurposes(), GEMIUS_VENDOR_ID);
        PurposesConsentResult adOceanConsents = cmpData.hasConsentForPurposes(config.getAdOceanPurposes(), GEMIUS_VENDOR_ID);
        SDKLog.i(TAG, "Audience: " + audienceConsents);
        SDKLog.i(TAG, "AdOcean: " + adOceanConsents);

        return UserTrackingStrategySet.strategySet(
                UserTrackingState.fromBoolean(audienceConsents.hasConsent()),
                UserTrackingState.fromBoolean(adOceanConsents.hasConsent())
        );
    }

    private void startWaitingForTcString() {
        state = State.WAITING_FOR_TC_STRING;

        Duration timeout = this.cmpTimeout;
        SDKLog.d(TAG, "User has not decided on consents yet - will wait for TC string for " + timeout);

        cancelCmpTimeoutFuture();
        // The previous timer is cancelled first, so one is pending at most; on expiry it notifies
        // NOT_ALLOWED directly on the executor thread without re-reading CMP data.
        cmpTimeoutFuture = executor.schedule(new Runnable() {
            @Override
            public void run() {
                state = State.TC_STRING_NOT_AVAILABLE;
                SDKLog.d(TAG, "CMP timeout expired, TC string not available - assume consents are NOT granted");
                notifyAboutNewStrategySet(UserTrackingStrategySet.strategySet(NOT_ALLOWED, NOT_ALLOWED));
            }
        }, timeout.getAmount(), timeout.getTimeUnit());
    }

    private void stopWaitingForTcString() {
        cancelCmpTimeoutFuture();
        state = State.BEFORE_WAITING_FOR_TC_STRING;
    }

    private void cancelCmpTimeoutFuture() {
        if (cmpTimeoutFuture != null) {
            cmpTimeoutFuture.cancel(false);
        }
        cmpTimeoutFuture = null;
    }

    private void notifyAboutNewStrategySet(UserTrackingStrategySet strategySet) {
        // Read once into a local so a concurrent stop clearing the field between check and call
        // cannot cause a NullPointerException.
        OnUserTrackingStateChangedListener listener = this.listener;
        if (listener != null) {
            listener.onUserTrackingStateChanged(strategySet);
        }
    }

    /**
     * BEFORE initially and after a reset, WAITING while the timer is pending, NOT_AVAILABLE once
     * it fired, AVAILABLE after a TC string was seen.
     */
    public enum State {
        BEFORE_WAITING_FOR_TC_STRING,
        WAITING_FOR_TC_STRING,
        TC_STRING_NOT_AVAILABLE,
        TC_STRING_AVAILABLE
    }
}
