/*
 * Holds one publisher-restriction string per TCF purpose id, keyed by the number parsed from the
 * preference key. The constructor copies the given entries into its own HashMap, and equality and
 * hash depend only on the map contents.
 */
package com.gemius.sdk.internal.usertracking.cmp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import j$.util.Objects;

import java.util.HashMap;
import java.util.Map;

public class AllPublisherRestrictions {

    private final Map<Integer, String> purposeIdsToRestrictionsStringsMap = new HashMap<>();

    public AllPublisherRestrictions(Map<Integer, String> restrictions) {
        this.purposeIdsToRestrictionsStringsMap.putAll(restrictions);
    }

    /**
     * Null when no restriction string was stored for this purpose id.
     */
    public @Nullable String getRestrictionsString(int purposeId) {
        return purposeIdsToRestrictionsStringsMap.get(purposeId);
    }

    public void addRestrictions(int purposeId, String restrictions) {
        // Replaces any string already stored for the same purpose id.
        purposeIdsToRestrictionsStringsMap.put(purposeId, restrictions);
    }

    @NonNull
    @Override
    public String toString() {
        return "AllPublisherRestrictions{" +
                "purposeIdsToRestrictionsStringsMap=" + purposeIdsToRestrictionsStringsMap +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AllPublisherRestrictions that = (AllPublisherRestrictions) o;
        return Objects.equals(purposeIdsToRestrictionsStringsMap, that.purposeIdsToRestrictionsStringsMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(purposeIdsToRestrictionsStringsMap);
    }

    public AllPublisherRestrictions copy() {
        // The copy has its own map, so later additions to either instance do not affect the other.
        return new AllPublisherRestrictions(new HashMap<>(this.purposeIdsToRestrictionsStringsMap));
    }
}
