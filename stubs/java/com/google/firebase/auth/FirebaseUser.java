/*
 * Stand-in for firebase-auth's FirebaseUser (com.google.firebase.auth), which no registry
 * reachable here serves: a signed-in user and its uid.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
