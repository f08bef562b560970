/*
 * Stand-in for PersistentCookieJar's SetCookieCache (com.franmontiel.persistentcookiejar.cache),
 * which no registry reachable here serves: the cookies in memory, one per name, domain, path,
 * secure and host-only flags; a newer cookie replaces the one it matches.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = cookie.name() + "|" + cookie.domain() + "|" + cookie.path() + "|"
                    + cookie.secure() + "|" + cookie.hostOnly();
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    /** The iterator's remove takes a cookie out of the cache. */
    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
