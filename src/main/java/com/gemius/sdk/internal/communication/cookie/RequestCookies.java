/*
 * Holds the cookies of an outgoing request as a header map keyed by "Cookie". It can be built from
 * raw headers or from Cookie objects joined into one header value. getCookies parses the header
 * strings back into Cookie objects, and allowedBy uses that to build a new instance that keeps
 * only cookies the UserTrackingStrategy allows. Equality compares the stored maps.
 */
package com.gemius.sdk.internal.communication.cookie;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingStrategy;

import j$.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request can contain only cookies in request header. They are kept as one header value
 * entry in http request.
 */
public class RequestCookies {

    private static final String TAG = "RequestCookies";

    private static final String COOKIE = "Cookie";

    /**
     * Only the exact, case-sensitive "Cookie" key is ever read from this map.
     */
    private final Map<String, List<String>> cookieHeaders;

    public RequestCookies(@Nullable Map<String, List<String>> cookieHeaders) {
        // A null map becomes an empty immutable map. A non-null map is stored as given, not
        // copied.
        this.cookieHeaders = ensureNotNull(cookieHeaders);
    }

    public RequestCookies(@NonNull List<Cookie> cookies) {
        this.cookieHeaders = toCookieHeadersMap(cookies);
    }

    @NonNull
    private Map<String, List<String>> toCookieHeadersMap(@NonNull List<Cookie> cookies) {
        Map<String, List<String>> map = new HashMap<>();
        if (cookies.isEmpty()) {
            map.put(COOKIE, Collections.emptyList());
        } else {
            List<String> strings = new ArrayList<>();
            for (Cookie cookie : cookies) {
                strings.add(cookie.getName() + "=" + cookie.getValue());
            }
            map.put(COOKIE, Collections.singletonList(TextUtils.join("; ", strings)));
        }
        return map;
    }

    @NonNull
    private Map<String, List<String>> ensureNotNull(Map<String, List<String>> cookieHeaders) {
        // Shared with RequestCookies(Map) so a null argument leaves the instance with no cookie
        // headers instead of null.
        return cookieHeaders == null ? Collections.emptyMap() : cookieHeaders;
    }

    @NonNull
    public List<String> getCookieHeaderValues() {
        List<String> cookieHeaderValues = cookieHeaders.get(COOKIE);
        if (cookieHeaderValues != null) {
            return cookieHeaderValues;
        }
        return Collections.emptyList();
    }

    @NonNull
    public RequestCookies allowedBy(UserTrackingStrategy strategy) {
        List<Cookie> allowedCookies = new ArrayList<>();
        List<Cookie> allCookies = getCookies();
        for (Cookie cookie : allCookies) {
            String cookieName = cookie.getName();
            // Add to remaining cookies list only if allowed
            if (strategy.isCookieAllowed(cookieName)) {
                //noinspection ConstantConditions
                SDKLog.v(TAG, "Allow cookie: " + cookieName);
                allowedCookies.add(cookie);
            } else {
                //noinspection ConstantConditions
                SDKLog.v(TAG, "Disallow cookie: " + cookieName);
            }
        }

        return new RequestCookies(allowedCookies);
    }

    @NonNull
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        List<String> cookieHeaderValues = getCookieHeaderValues();
        if (cookieHeaderValues.isEmpty()) {
            return cookies;
        }

        for (String cookieString : cookieHeaderValues) {
            String[] rawCookies = cookieString.split(";");
            // This happens only when the value contains nothing but semicolons, since split drops
            // trailing empty strings.
            if (rawCookies.length == 0) {
                continue;
            }

            List<Cookie> cookieList = parseCookies(rawCookies);
            cookies.addAll(cookieList);
        }

        return cookies;
    }

    /**
     * Each part is trimmed and split at its first '=', so " a=b=c" gives name "a" and value "b=c",
     * and "a=" gives an empty value. Spaces around '=' stay in the name and value, and parts with
     * no '=' are logged and skipped.
     */
    private List<Cookie> parseCookies(@NonNull String[] rawCookies) {
        List<Cookie> cookieList = new ArrayList<>();
        for (String rawCookie : rawCookies) {
            String trimmed = rawCookie.trim();
            String[] split = trimmed.split("=", 2); // Split into name and value
            if (split.length < 2) { // We expect name and value to be separated by '='
                SDKLog.e(TAG, "Unexpected cookie format: " + rawCookie);
                continue;
            }

            String name = ensureNotNull(split[0]);
            String value = ensureNotNull(split[1]);
            Cookie cookie = new Cookie(name, value);
            cookieList.add(cookie);
        }

        return cookieList;
    }

    @NonNull
    private String ensureNotNull(@Nullable String value) {
        if (value == null) {
            return "";
        }

        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        RequestCookies cookies = (RequestCookies) o;
        // Compares the maps, so a list-built instance equals a map-built one holding the same
        // "Cookie" list.
        return Objects.equals(cookieHeaders, cookies.cookieHeaders);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cookieHeaders);
    }
}
