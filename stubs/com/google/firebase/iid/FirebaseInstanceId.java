package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (part of the messaging service, which can't be had here):
 * one random token for this process's installation.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
