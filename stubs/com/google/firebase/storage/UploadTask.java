package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Firebase Storage upload (see FirebaseStorage): a thread copies the file from its
 * Uri to the stored path, with its metadata beside it, progress reaches the listeners on the main thread, and the task succeeds
 * or fails as the copy does.
 */
public class UploadTask {

    private static final int CHUNK = 64 * 1024;

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    UploadTask(final Uri uri, final StorageReference reference, final StorageMetadata metadata) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(uri, reference, metadata);
            }
        }, "UploadTask").start();
    }

    private void upload(Uri uri, StorageReference reference, StorageMetadata metadata) {
        try {
            File destination = reference.file();
            destination.getParentFile().mkdirs();
            try (InputStream in = FirebaseInitProvider.context().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(destination)) {
                // The total is only what available() reports, raised to the bytes done whenever it
                // falls short. Unlike Firebase, which knows a file's full size, a snapshot's total
                // here can grow during the upload.
                long total = in.available();
                long done = 0;
                byte[] buffer = new byte[CHUNK];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    progress(new TaskSnapshot(done, Math.max(total, done)));
                }
                reference.writeMetadata(metadata);
                source.setResult(new TaskSnapshot(done, done));
            }
        } catch (Exception e) {
            source.setException(e);
        }
    }

    private void progress(final TaskSnapshot snapshot) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                    listener.onProgress(snapshot);
                }
            }
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
