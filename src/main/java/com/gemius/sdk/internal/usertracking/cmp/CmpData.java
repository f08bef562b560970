package com.gemius.sdk.internal.usertracking.cmp;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.usertracking.PurposesConsentResult;
import com.gemius.sdk.usertracking.tcf.TcfPurposes;

import j$.util.Objects;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers consent questions for one vendor from a single RawCmpData snapshot.
 */
public class CmpData {
    private static final String TAG = "CmpData";
    private final RawCmpData rawData;

    public CmpData(RawCmpData rawData) {
        this.rawData = rawData;
    }

    /**
     * Returns the CMP SDK id value as determined by CMP developers. If CmpSdkID is not available then returns -1.
     */
    public int getCmpSdkId() {
        return rawData.getCmpSdkId();
    }

    public boolean isCmpSdkAvailable() {
        // Any id of 0 or below counts as no CMP SDK, including the -1 returned when the key is
        // missing.
        return getCmpSdkId() > 0;
    }

    public boolean isTcStringAvailable() {
        return !TextUtils.isEmpty(rawData.getTcString());
    }

    public boolean gdprApplies() {
        // Only 1 counts. Both -1 (unknown) and 0 give false.
        return rawData.getGdprApplies() == 1;
    }

    public boolean hasVendorConsent(int vendorId) {
        String vendorConsents = rawData.getVendorConsents();
        if (vendorConsents == null) return false;

        // Vendor ids are 1-based, so vendor 3 is read from index 2, and vendorId is expected to be
        // at least 1. A string shorter than the id means no consent.
        if (vendorConsents.length() < vendorId) return false;

        return vendorConsents.charAt(vendorId - 1) == '1';
    }

    public boolean isVendorDisclosed(int vendorId) {
        String disclosedVendors = rawData.getDisclosedVendors();

        if (disclosedVendors == null || disclosedVendors.isEmpty()) {
            // If no DisclosedVendors value has been provided, assume the Vendor has been disclosed.
            return true;
        }

        // Unlike a null or empty string, a nonempty string that is too short to reach the vendor
        // means not disclosed.
        if (disclosedVendors.length() < vendorId) return false;

        return disclosedVendors.charAt(vendorId - 1) == '1';
    }

    /**
     * Determines if the user has consented to the required purposes allowing the Vendor to process their data. Note
     * that this method does not consider LI or other types of transparency.
     */
    public @NonNull PurposesConsentResult hasConsentForPurposes(TcfPurposes requiredPurposes, int vendorId) {
        // An empty required set is always allowed, because containsAll of an empty set is true.
        // The missing ids are those required but not allowed.
        Set<Integer> allowedPurposeIds = getAllowedPurposeIds(vendorId);
        Set<Integer> requiredPurposeIds = requiredPurposes.getPurposeIds();
        boolean isAllowed = allowedPurposeIds.containsAll(requiredPurposeIds);
        Set<Integer> missingPurposes = getMissingPurposeIds(requiredPurposeIds, allowedPurposeIds);
        return new PurposesConsentResult(isAllowed, new TcfPurposes(missingPurposes));
    }

    @NonNull
    private Set<Integer> getMissingPurposeIds(@NonNull Set<Integer> requiredPurposeIds,
                                              @NonNull Set<Integer> allowedPurposeIds) {
        Set<Integer> requiredMinusAllowed = new HashSet<>(requiredPurposeIds);
        requiredMinusAllowed.removeAll(allowedPurposeIds);
        return requiredMinusAllowed;
    }

    /**
     * Returns the set of purpose ids for which the user has given consent for this vendor, taking into account Vendor restrictions set by a Publisher.
     * Thus for example if the publisher restrictions imply ‘NOT ALLOWED’ for a particular purpose, the user consent for that purpose is ignored - the purpose is not included in the returned set.
     */
    @NonNull
    private Set<Integer> getAllowedPurposeIds(int vendorId) {
        Set<Integer> allowedPurposes = new HashSet<>();
        String purposeConsents = rawData.getPurposeConsents();
        if (purposeConsents == null) return allowedPurposes;

        // Only positions present in the string are examined. A purpose past its end is never
        // allowed, and an empty string allows nothing, not even purpose 1.
        for (int i = 0; i < purposeConsents.length(); i++) {
            int purposeId = i + 1;

            // Purpose-one treatment is checked before publisher restrictions, so purpose 1 is
            // granted even when a restriction forbids it.
            if (purposeId == 1 && rawData.getPurposeOneTreatment() == 1) {
                allowedPurposes.add(purposeId);
                SDKLog.v(TAG, "Purpose 1 implicitly granted");
                continue;
            }

            // A forbidding restriction drops the purpose even if the user consented to it.
            if (isPurposeForbiddenDueToRestrictions(purposeId, vendorId)) {
                SDKLog.v(TAG, "Purpose " + purposeId + " forbidden due to restrictions");
                continue;
            }

            if (purposeConsents.charAt(i) == '1') allowedPurposes.add(purposeId);
        }

        return allowedPurposes;
    }

    private boolean isPurposeForbiddenDueToRestrictions(int purposeId, int vendorId) {
        String publisherRestrictionsString = rawData.getAllPublisherRestrictions().getRestrictionsString(purposeId);
        if (publisherRestrictionsString == null) return false;

        // Only a '0' at index vendorId-1 forbids. A missing string, a string too short to reach
        // the vendor, or any other character leaves the purpose unrestricted.
        if (publisherRestrictionsString.length() < vendorId) return false;

        return publisherRestrictionsString.charAt(vendorId - 1) == '0';
    }

    @NonNull
    @Override
    public String toString() {
        return "CmpData{" +
                "rawData=" + rawData +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CmpData cmpData = (CmpData) o;
        return Objects.equals(rawData, cmpData.rawData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rawData);
    }
}
