/*
 * Stand-in for firebase-appcheck's AppCheckToken (com.google.firebase.appcheck), which no registry
 * reachable here serves: a token and the time it expires.
 */
package com.google.firebase.appcheck;

public class AppCheckToken {
    private final String token;
    private final long expireTimeMillis;

    AppCheckToken(String token, long expireTimeMillis) {
        this.token = token;
        this.expireTimeMillis = expireTimeMillis;
    }

    public String getToken() {
        return token;
    }

    public long getExpireTimeMillis() {
        return expireTimeMillis;
    }
}
