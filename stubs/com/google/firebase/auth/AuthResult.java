package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult: the outcome of a successful sign-in.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
