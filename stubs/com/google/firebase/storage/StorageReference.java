package com.google.firebase.storage;

import android.net.Uri;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for a place in Firebase Storage (see FirebaseStorage). */
public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(root, path + "/" + pathString);
    }

    public String getPath() {
        return path.isEmpty() ? "/" : path;
    }

    /** Copies the file's bytes to this path with its metadata, in the background, reporting progress. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(uri, this, metadata);
    }

    File file() {
        return new File(root, path);
    }

    void writeMetadata(StorageMetadata metadata) throws Exception {
        File file = new File(root, path + ".metadata.json");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new JSONObject(metadata.customMetadata).toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
