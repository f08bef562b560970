/*
 * Keeps only the Set-Cookie and Set-Cookie2 headers of a response header map. It can return their
 * raw values or a copy holding only the cookies a UserTrackingStrategy allows. Whole header values
 * are kept as strings; only the cookie name before the first '=' is examined.
 */
package com.gemius.sdk.internal.communication.cookie;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingStrategy;

import j$.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response can contain cookies with different headers, eg. Set-Cookie, Set-Cookie2, etc.
 */
public class ResponseCookies {

    private static final String TAG = "ResponseCookies";

    /**
     * Keys keep the server's spelling of the header name; the value lists are the caller's lists,
     * not copies.
     */
    private final Map<String, List<String>> cookieHeaders;

    public ResponseCookies(@Nullable Map<String, List<String>> cookieHeaders) {
        this.cookieHeaders = getCookieHeaders(cookieHeaders);
    }

    private Map<String, List<String>> getCookieHeaders(Map<String, List<String>> mapWithAllHeaders) {
        Map<String, List<String>> cookieHeaders = new HashMap<>();
        // A null map yields an empty, mutable map.
        if (mapWithAllHeaders == null) {
            return cookieHeaders;
        }

        for (String headerName : mapWithAllHeaders.keySet()) {
            // A null key is skipped before the case-insensitive match, which would fail on it.
            if (headerName == null) {
                continue;
            }

            if (!isResponseCookieHeaderName(headerName)) {
                continue;
            }

            List<String> cookieHeaderValues = mapWithAllHeaders.get(headerName);
            cookieHeaders.put(headerName, cookieHeaderValues);
        }

        return cookieHeaders;
    }

    private boolean isResponseCookieHeaderName(@NonNull String headerName) {
        return headerName.equalsIgnoreCase("Set-Cookie2") || headerName.equalsIgnoreCase("Set-Cookie");
    }

    @NonNull
    public Map<String, List<String>> asMap() {
        return cookieHeaders;
    }

    @NonNull
    public List<String> getHeaderValues() {
        List<String> cookieHeaderValues = new ArrayList<>();
        for (List<String> headerValues : cookieHeaders.values()) {
            if (headerValues == null) {
                continue;
            }

            for (String cookieHeaderValue : headerValues) {
                if (cookieHeaderValue == null) {
                    continue;
                }
                cookieHeaderValues.add(cookieHeaderValue);
            }
        }
        return cookieHeaderValues;
    }

    public ResponseCookies allowedBy(UserTrackingStrategy strategy) {
        // Each header name is kept even when all its cookies are removed, leaving an empty list
        // under it.
        Map<String, List<String>> allowedCookies = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : cookieHeaders.entrySet()) {
            List<String> value = allowedByTrackingStrategy(entry.getValue(), strategy);
            allowedCookies.put(entry.getKey(), value);
        }

        return new ResponseCookies(allowedCookies);
    }

    @NonNull
    private List<String> allowedByTrackingStrategy(List<String> cookieHeaders, UserTrackingStrategy strategy) {
        List<String> allowedCookieHeaders = new ArrayList<>();
        if (cookieHeaders == null) {
            return allowedCookieHeaders;
        }

        for (String cookieHeader : cookieHeaders) {
            if (cookieHeader == null) {
                continue;
            }

            int idx = cookieHeader.indexOf('=');
            if (idx < 0) {
                continue;
            }

            String cookieName = cookieHeader.substring(0, idx);
            // Check if cookie is allowed by strategy
            if (strategy.isCookieAllowed(cookieName)) {
                //noinspection ConstantConditions
                SDKLog.v(TAG, "Allow cookie: " + cookieName);
                allowedCookieHeaders.add(cookieHeader);
            } else {
                //noinspection ConstantConditions
                SDKLog.v(TAG, "Disallow cookie: " + cookieName);
            }
        }

        return allowedCookieHeaders;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ResponseCookies cookies = (ResponseCookies) o;
        // Equal when the filtered maps match, including header-name spelling and value order.
        return Objects.equals(cookieHeaders, cookies.cookieHeaders);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cookieHeaders);
    }
}
