/*
 * Stand-in for firebase-functions' HttpsCallableReference (com.google.firebase.functions), which
 * no registry reachable here serves. No translation service can be had here: "translateText"
 * answers a signed-in caller with its input text unchanged (the numbered lines as they came), under
 * "text", the key its callers read. A caller with no signed-in user
 * gets UNAUTHENTICATED, any other function NOT_FOUND. The Task comes from the served
 * play-services-tasks.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (!"translateText".equals(name)) {
            return Tasks.forException(new FirebaseFunctionsException("NOT_FOUND",
                    FirebaseFunctionsException.Code.NOT_FOUND));
        }
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return Tasks.forException(new FirebaseFunctionsException("UNAUTHENTICATED",
                    FirebaseFunctionsException.Code.UNAUTHENTICATED));
        }
        Object text = data instanceof Map ? ((Map<?, ?>) data).get("text") : null;
        if (!(text instanceof String)) {
            return Tasks.forException(new FirebaseFunctionsException("INVALID_ARGUMENT",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("text", text);
        return Tasks.forResult(new HttpsCallableResult(answer));
    }
}
