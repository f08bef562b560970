/*
 * Filters caller-supplied extra parameter maps and drops entries with a null key or value. Each
 * dropped entry is logged to the user log under the caller's class name.
 */
package com.gemius.sdk.audience.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.UserLog;

import java.util.HashMap;
import java.util.Map;

public final class ExtraParamUtils {

    private ExtraParamUtils() {
        // Utils class
    }

    @Nullable
    public static Map<String, String> withoutInvalidExtraParams(String className, Map<String, String> extraMap) {
        // A null map yields null, not an empty map, so callers must still handle null.
        if (extraMap == null) return null;

        // The result is always a new map and the input is left unchanged. If every entry is
        // invalid, the result is an empty map.
        Map<String, String> correctedExtraMap = new HashMap<>();
        for (Map.Entry<String, String> extraParamEntry : extraMap.entrySet()) {
            String key = extraParamEntry.getKey();
            String value = extraParamEntry.getValue();
            if (validateExtraParam(className, key, value)) {
                correctedExtraMap.put(key, value);
            }
        }
        return correctedExtraMap;
    }

    /**
     * Empty strings pass; only null keys and null values are rejected. A null key is checked
     * first, so an entry null on both sides logs only the key message.
     */
    public static boolean validateExtraParam(@NonNull String className, @Nullable String key, @Nullable String value) {
        if (key == null) {
            UserLog.e(className, "Extra parameter will be ignored because key is null: null -> " + value);
            return false;
        }
        if (value == null) {
            UserLog.e(className, "Extra parameter will be ignored because value is null: " + key + " -> null");
            return false;
        }
        return true;
    }
}
