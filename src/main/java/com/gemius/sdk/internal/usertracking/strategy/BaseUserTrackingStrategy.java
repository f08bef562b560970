/*
 * Base for strategies that decide, from one fixed tracking state, whether tracking and individual
 * cookies are allowed. When the state is anything but ALLOWED, cookies whose names appear in the
 * tracking-cookie set are refused and all others pass.
 */
package com.gemius.sdk.internal.usertracking.strategy;

import androidx.annotation.NonNull;

import j$.util.Objects;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseUserTrackingStrategy implements UserTrackingStrategy {

    private final UserTrackingState userTrackingState;
    /**
     * Holds its own copy of the names passed in, so later changes to the caller's collection do
     * not affect decisions, and duplicate names collapse into one entry.
     */
    private final Set<String> trackingCookieNames = new HashSet<>();

    public BaseUserTrackingStrategy(@NonNull UserTrackingState userTrackingState, Collection<String> allTrackingCookieNames) {
        this.userTrackingState = userTrackingState;

        trackingCookieNames.addAll(allTrackingCookieNames);
    }

    @Override
    public boolean isUserTrackingAllowed() {
        return UserTrackingState.ALLOWED.equals(userTrackingState);
    }

    @NonNull
    @Override
    public UserTrackingState getUserTrackingState() {
        return userTrackingState;
    }

    @Override
    public boolean isCookieAllowed(String cookieName) {
        // Example: with state NOT_ALLOWED or NOT_YET_ESTABLISHED and names {"a"}, "a" is refused
        // while "b" and null are allowed; with ALLOWED every name passes.
        if (isUserTrackingAllowed()) {
            return true;
        } else if (cookieName == null) {
            return true;
        } else {
            return !trackingCookieNames.contains(cookieName);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, two different subclasses with the same state and
        // cookie names are not equal.
        if (o == null || getClass() != o.getClass()) return false;
        BaseUserTrackingStrategy that = (BaseUserTrackingStrategy) o;
        return userTrackingState == that.userTrackingState && Objects.equals(trackingCookieNames, that.trackingCookieNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userTrackingState, trackingCookieNames);
    }
}
