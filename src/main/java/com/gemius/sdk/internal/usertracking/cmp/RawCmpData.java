/*
 * Holds the raw consent values written by a consent management platform as plain mutable fields,
 * with sentinel constants for values that were never written. empty() builds an instance where
 * each field carries its sentinel and the publisher restrictions start from an empty map. Setters
 * and addPublisherRestrictions then fill it in field by field. copy() produces a second instance
 * whose restriction holder comes from AllPublisherRestrictions.copy(). equals and hashCode compare
 * all eight fields by value, so two snapshots can be compared to detect a change.
 */
package com.gemius.sdk.internal.usertracking.cmp;

import androidx.annotation.NonNull;

import j$.util.Objects;

import java.util.Collections;

public class RawCmpData {

    /**
     * Integer value to indicate that CMP did not write value to related preference.
     */
    public static final int INT_NO_VALUE = -1;
    /**
     * Integer value to indicate that CMP did not write value to related preference
     * or there is no information how PurposeOneTreatment is handled
     */
    public static final int PURPOSE_ONE_TREATMENT_NO_VALUE = 0;
    /**
     * String value to indicate that CMP did not write value to related preference
     */
    public static final String STRING_NO_VALUE = null;

    /**
     * Set to INT_NO_VALUE (-1) when the platform wrote no id; an int rather than an Integer, so
     * absence can only be expressed through the sentinel.
     */
    private int cmpSdkId;
    private String tcString;
    private int gdprApplies;
    private String vendorConsents;
    private String disclosedVendors;
    /**
     * Uses PURPOSE_ONE_TREATMENT_NO_VALUE (0) when unset, not INT_NO_VALUE, so empty() leaves this
     * at 0 while cmpSdkId and gdprApplies are -1.
     */
    private int purposeOneTreatment;
    private String purposeConsents;
    /**
     * Must not be null: copy() calls a method on it and would throw a NullPointerException, and
     * toString, equals and hashCode all read it.
     */
    @NonNull
    private AllPublisherRestrictions allPublisherRestrictions;

    public RawCmpData(int cmpSdkId,
                      String tcString,
                      int gdprApplies,
                      String vendorConsents,
                      String disclosedVendors,
                      int purposeOneTreatment,
                      String purposeConsents,
                      @NonNull AllPublisherRestrictions allPublisherRestrictions) {
        this.cmpSdkId = cmpSdkId;
        this.tcString = tcString;
        this.gdprApplies = gdprApplies;
        this.vendorConsents = vendorConsents;
        this.disclosedVendors = disclosedVendors;
        this.purposeOneTreatment = purposeOneTreatment;
        this.purposeConsents = purposeConsents;
        this.allPublisherRestrictions = allPublisherRestrictions;
    }

    @NonNull
    public static RawCmpData empty() {
        // Each int field gets its own sentinel, each string gets null and the restrictions get an
        // empty map, so callers can tell fields that were never read apart from real values.
        return new RawCmpData(INT_NO_VALUE, STRING_NO_VALUE, INT_NO_VALUE, STRING_NO_VALUE, STRING_NO_VALUE,
                PURPOSE_ONE_TREATMENT_NO_VALUE, STRING_NO_VALUE, new AllPublisherRestrictions(Collections.emptyMap()));
    }

    public int getCmpSdkId() {
        return cmpSdkId;
    }

    public void setCmpSdkId(int cmpSdkId) {
        this.cmpSdkId = cmpSdkId;
    }

    public String getTcString() {
        return tcString;
    }

    public void setTcString(String tcString) {
        this.tcString = tcString;
    }

    public int getGdprApplies() {
        return gdprApplies;
    }

    public void setGdprApplies(int gdprApplies) {
        this.gdprApplies = gdprApplies;
    }

    public String getVendorConsents() {
        return vendorConsents;
    }

    public void setVendorConsents(String vendorConsents) {
        this.vendorConsents = vendorConsents;
    }

    public String getDisclosedVendors() {
        return disclosedVendors;
    }

    public void setDisclosedVendors(String disclosedVendors) {
        this.disclosedVendors = disclosedVendors;
    }

    public int getPurposeOneTreatment() {
        return purposeOneTreatment;
    }

    public void setPurposeOneTreatment(int purposeOneTreatment) {
        this.purposeOneTreatment = purposeOneTreatment;
    }

    public String getPurposeConsents() {
        return purposeConsents;
    }

    public void setPurposeConsents(String purposeConsents) {
        this.purposeConsents = purposeConsents;
    }

    @NonNull
    public AllPublisherRestrictions getAllPublisherRestrictions() {
        return allPublisherRestrictions;
    }

    public void addPublisherRestrictions(int gvlPublisherId, @NonNull String publisherRestrictions) {
        // Creates a holder seeded from an empty map when none is present, before delegating the
        // add.
        if (allPublisherRestrictions == null) {
            allPublisherRestrictions = new AllPublisherRestrictions(Collections.emptyMap());
        }
        // Storage of the entry, including what happens for a gvlPublisherId that is already
        // present, is decided by the holder.
        allPublisherRestrictions.addRestrictions(gvlPublisherId, publisherRestrictions);
    }

    @NonNull
    public RawCmpData copy() {
        // Ints are copied by value and Strings are immutable, so sharing them is enough. The
        // restrictions holder is passed through its own copy() instead of being shared as a
        // reference.
        return new RawCmpData(
                cmpSdkId,
                tcString,
                gdprApplies,
                vendorConsents,
                disclosedVendors,
                purposeOneTreatment,
                purposeConsents,
                allPublisherRestrictions.copy()
        );
    }

    @NonNull
    @Override
    public String toString() {
        return "RawCmpData{" +
                "cmpSdkId=" + cmpSdkId +
                ", tcString='" + tcString + '\'' +
                ", gdprApplies=" + gdprApplies +
                ", vendorConsents='" + vendorConsents + '\'' +
                ", disclosedVendors='" + disclosedVendors + '\'' +
                ", purposeOneTreatment=" + purposeOneTreatment +
                ", purposeConsents='" + purposeConsents + '\'' +
                ", allPublisherRestrictions=" + allPublisherRestrictions +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // There is no identity shortcut, so comparing an instance with itself runs through every
        // field check before returning true. Exact class matching means a subclass instance never
        // equals a RawCmpData.
        if (o == null || getClass() != o.getClass()) return false;
        RawCmpData that = (RawCmpData) o;
        // Ints compare with ==, while the nullable strings and the holder use null-safe
        // Objects.equals. Two unset (null) tcString values therefore count as equal.
        return cmpSdkId == that.cmpSdkId
                && gdprApplies == that.gdprApplies
                && purposeOneTreatment == that.purposeOneTreatment
                && Objects.equals(tcString, that.tcString)
                && Objects.equals(vendorConsents, that.vendorConsents)
                && Objects.equals(disclosedVendors, that.disclosedVendors)
                && Objects.equals(purposeConsents, that.purposeConsents)
                && Objects.equals(allPublisherRestrictions, that.allPublisherRestrictions);
    }

    @Override
    public int hashCode() {
        // Built from the same eight fields as equals, so the hash changes whenever a setter
        // changes a field. An instance should not be mutated while it is stored as a key in a
        // hash-based collection.
        return Objects.hash(cmpSdkId, tcString, gdprApplies, vendorConsents, disclosedVendors, purposeOneTreatment, purposeConsents, allPublisherRestrictions);
    }
}
