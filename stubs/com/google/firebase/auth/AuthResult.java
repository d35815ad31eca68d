package com.google.firebase.auth;

/** Stand-in for Firebase Auth's sign-in result (a sign-in service; it can't be had here). */
public interface AuthResult {
}
