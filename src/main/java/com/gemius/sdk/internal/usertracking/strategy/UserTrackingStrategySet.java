/*
 * Pairs an Audience and an AdOcean tracking strategy and answers questions about both together.
 * Both combined checks require their condition to hold for both strategies. Tracking counts as
 * allowed only if each strategy allows it. The set counts as established only when neither
 * strategy is still NOT_YET_ESTABLISHED.
 */
package com.gemius.sdk.internal.usertracking.strategy;

import androidx.annotation.NonNull;

import j$.util.Objects;

public class UserTrackingStrategySet {

    private final UserTrackingStrategy audienceUserTrackingStrategy;
    private final UserTrackingStrategy adOceanUserTrackingStrategy;

    @NonNull
    public static UserTrackingStrategySet strategySet(UserTrackingState audienceUserTrackingState, UserTrackingState adOceanUserTrackingState) {
        return new UserTrackingStrategySet(
                new AudienceUserTrackingStrategy(audienceUserTrackingState),
                new AdOceanUserTrackingStrategy(adOceanUserTrackingState));
    }

    public UserTrackingStrategySet(UserTrackingStrategy audienceUserTrackingStrategy, UserTrackingStrategy adOceanUserTrackingStrategy) {
        this.audienceUserTrackingStrategy = audienceUserTrackingStrategy;
        this.adOceanUserTrackingStrategy = adOceanUserTrackingStrategy;
    }

    public UserTrackingStrategy getAudienceUserTrackingStrategy() {
        return audienceUserTrackingStrategy;
    }

    public UserTrackingStrategy getAdOceanUserTrackingStrategy() {
        return adOceanUserTrackingStrategy;
    }

    public boolean areAllStrategiesEstablished() {
        // Example: Audience ALLOWED with AdOcean NOT_YET_ESTABLISHED gives false. NOT_ALLOWED
        // counts as established, so NOT_ALLOWED together with ALLOWED gives true.
        return audienceUserTrackingStrategy.getUserTrackingState() != UserTrackingState.NOT_YET_ESTABLISHED
                && adOceanUserTrackingStrategy.getUserTrackingState() != UserTrackingState.NOT_YET_ESTABLISHED;
    }

    public boolean isUserTrackingAllowed() {
        // A refusal from either strategy makes the whole set refuse.
        return audienceUserTrackingStrategy.isUserTrackingAllowed()
                && adOceanUserTrackingStrategy.isUserTrackingAllowed();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserTrackingStrategySet that = (UserTrackingStrategySet) o;
        // Equality is delegated to the strategies' own equals, so two sets built from the same
        // states compare equal exactly when their strategies do.
        return Objects.equals(audienceUserTrackingStrategy, that.audienceUserTrackingStrategy)
                && Objects.equals(adOceanUserTrackingStrategy, that.adOceanUserTrackingStrategy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(audienceUserTrackingStrategy, adOceanUserTrackingStrategy);
    }
}
