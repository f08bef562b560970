/*
 * Pulls the "gdprdata=[...]" list of 0/1 flags out of a text response and turns it into the set of
 * allowed TCF purpose numbers. parseResponse finds the list and getAllowedPurposes converts it, so
 * each position with a 1 becomes a purpose number.
 */
package com.gemius.sdk.internal.communication.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.usertracking.tcf.TcfPurposes;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecodeTcStringResponseParser {

    private static final String TAG = "DecodeTcStringResponseP";
    /**
     * Matches "gdprdata", an equals sign and a bracketed, comma-separated list of at least one 0
     * or 1. Whitespace may appear around each token.
     */
    private final Pattern gdprDataPattern = Pattern.compile("gdprdata\\s*=\\s*\\[\\s*(?:[01]\\s*,\\s*)*[01]\\s*]");
    private final Pattern zeroOrOnePattern = Pattern.compile("[01]");

    @NonNull
    public TcfPurposes parseResponse(@Nullable String responseBody) {
        // Null input, or a body without the pattern, throws instead of returning empty purposes.
        if (responseBody == null) {
            throw new NullPointerException("Response body is null");
        }

        Matcher matcher = gdprDataPattern.matcher(responseBody);
        if (!matcher.find()) {
            throw new RuntimeException("GDPR data not found in response body: " + responseBody);
        }

        String gdprData = matcher.group();
        if (gdprData == null) {
            throw new RuntimeException("GDPR data is null");
        }

        SDKLog.d(TAG, "Found GDPR data: " + gdprData);

        return getAllowedPurposes(gdprData);
    }

    @NonNull
    private TcfPurposes getAllowedPurposes(@NonNull String gdprData) {
        // The matched text starts with letters only, so every digit found is a list entry. For
        // "gdprdata=[1,0,1]" the indexes 0 and 2 hold 1, giving purposes {1, 3}.
        Matcher matcher = zeroOrOnePattern.matcher(gdprData);
        Set<Integer> purposes = new HashSet<>();
        int i = 0;
        while (matcher.find()) {
            String group = matcher.group();
            // Each purpose is represented by a boolean value at a specific index,
            // starting from index 0 for purpose 1.
            if ("1".equals(group)) {
                purposes.add(i + 1);
            }
            i++;
        }
        return new TcfPurposes(purposes);
    }
}
