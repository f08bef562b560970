/*
 * Stand-in for firebase-functions' HttpsCallableResult (com.google.firebase.functions), which no
 * registry reachable here serves: the data a callable function answered with.
 */
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
