/*
 * Stand-in for firebase-functions' FirebaseFunctions (com.google.firebase.functions), a cloud
 * function service that no registry reachable here serves: one instance per region, handing out
 * callables by name.
 */
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    private static final Map<String, FirebaseFunctions> INSTANCES = new HashMap<>();

    private FirebaseFunctions() {
    }

    public static synchronized FirebaseFunctions getInstance(String region) {
        FirebaseFunctions functions = INSTANCES.get(region);
        if (functions == null) {
            functions = new FirebaseFunctions();
            INSTANCES.put(region, functions);
        }
        return functions;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
