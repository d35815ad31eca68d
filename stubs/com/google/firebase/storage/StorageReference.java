package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    /** Stores the metadata for the file at this path. */
    public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
        try {
            writeMetadata(metadata);
            return Tasks.forResult(metadata);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Copies the file's bytes to this path, in the background, reporting progress. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, file());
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
