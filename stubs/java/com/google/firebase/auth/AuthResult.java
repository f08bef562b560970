/*
 * Stand-in for firebase-auth's AuthResult (com.google.firebase.auth), which no registry reachable
 * here serves: the user that a sign-in gave.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
