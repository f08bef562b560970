/*
 * Immutable pair of a TC string, which may be null, and a flag for whether GDPR applies; instances
 * are compared by value through equals and hashCode.
 */
package com.gemius.sdk.internal.usertracking.tcstring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import j$.util.Objects;

public class TcStringData {

    private final String tcString;
    private final boolean gdprApplies;

    public TcStringData(@Nullable String tcString, boolean gdprApplies) {
        this.tcString = tcString;
        this.gdprApplies = gdprApplies;
    }

    @Nullable
    public String getTcString() {
        return tcString;
    }

    /**
     * Value indicates whether GDPR is applicable to the user.
     *
     * @return true when GDPR applies, otherwise false.
     */
    public boolean gdprApplies() {
        return gdprApplies;
    }

    @Override
    public boolean equals(Object o) {
        // Uses exact class matching and no identity shortcut. Null tcString values on both sides
        // count as equal through Objects.equals.
        if (o == null || getClass() != o.getClass()) return false;
        TcStringData that = (TcStringData) o;
        return gdprApplies == that.gdprApplies && Objects.equals(tcString, that.tcString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tcString, gdprApplies);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the raw string, so a null value appears as, for example, tcString=null
        // gdprApplies=true.
        return "tcString=" + tcString + " gdprApplies=" + gdprApplies;
    }
}
