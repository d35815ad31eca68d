package com.google.firebase.database;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;

/**
 * Stand-in for the Firebase Realtime Database, a server that can't be had here. It keeps the tree
 * on this machine: each value is a JSON file at its path under the "database" folder of
 * FirebaseInitProvider.dataDir().
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new File(FirebaseInitProvider.dataDir(), "database"), "");
    }
}
