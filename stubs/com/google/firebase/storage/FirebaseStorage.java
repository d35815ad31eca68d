package com.google.firebase.storage;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;

/**
 * Stand-in for Firebase Storage, a server that can't be had here. It keeps the files on this
 * machine: each file's bytes at its path under the "storage" folder of
 * FirebaseInitProvider.dataDir(), its custom metadata beside it in <path>.metadata.json.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(FirebaseInitProvider.dataDir(), "storage"), "");
    }
}
