/*
 * Uploads the image URIs carried by an upload intent to Firebase Storage, one upload per URI, and
 * reports each outcome through a local broadcast and a notification. onStartCommand reads the URI
 * list, reporter and vid extras and calls uploadImage for each URI with a zero-based index.
 * uploadImage shows a progress notification, builds the storage path and attaches progress,
 * success and failure listeners. Each upload calls taskStarted before it begins and taskCompleted
 * in whichever finish listener runs, so the two calls pair up. getIntentFilter lets receivers
 * register for the two finish actions that broadcastUploadFinished sends.
 */
package ng.gov.von.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;

import ng.gov.von.HomeActivity;
import ng.gov.von.util.DateTimeUtil;
import ng.gov.von.util.VONLog;

public class VONUploadService extends RootService {
    public static final String NAME_METADATA = "Reporter";
    public static final String UPLOAD_ACTION = "action_upload";
    public static final String EXTRA_IWITNESS_IMAGES = "iwitness_images";
    public static final String EXTRA_IWITNESS_REPORTER = "iwitness_reporter";
    public static final String EXTRA_IWITNESS_VID = "iwitness_vid";
    public static final String UPLOAD_COMPLETED = "upload_completed";
    public static final String UPLOAD_ERROR = "upload_error";

    /**
     * Root of the default Firebase Storage bucket, set in onCreate; uploadImage builds every file
     * path beneath it, so it relies on onCreate having run first.
     */
    private StorageReference mStorageRef;


    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Storage
        mStorageRef = FirebaseStorage.getInstance().getReference();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; work arrives only through start intents
        // handled in onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VONLog.debug("OnStartCommand " + intent + ": " + startId);
        // Only intents whose action is UPLOAD_ACTION start uploads, and the match ignores case.
        if (intent.getAction().equalsIgnoreCase(UPLOAD_ACTION)) {
            ArrayList<String> uris = intent.getStringArrayListExtra(EXTRA_IWITNESS_IMAGES);
            String reporter = intent.getStringExtra(EXTRA_IWITNESS_REPORTER);
            // If the caller sends no vid, the current time in milliseconds is used, so all images
            // from one intent still share the same vid prefix.
            Long vid = intent.getLongExtra(EXTRA_IWITNESS_VID, System.currentTimeMillis());
            // imageID counts from 0 and becomes the suffix of each file name: for three URIs the
            // files end in _0, _1 and _2, and each call gets noOfImages 3.
            int imageID = 0;
            int noOfImages = uris.size();
            for (String uri : uris) {
                uploadImage(reporter, vid, uri, imageID, noOfImages);
                imageID += 1;
            }
        }
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if
        // its process is killed before the service stops.
        return START_REDELIVER_INTENT;
    }

    private void uploadImage(final String reporter, final Long vid, String fileUri, final int imageID, final int noOfImages) {
        // Upload files to Firebase Storage
        VONLog.debug("uploadFromUri:" + "src:" + fileUri);
        // Counts the upload as running before any listener can call taskCompleted for it.
        taskStarted();
        // Oreo and later use the O variant of the progress notification; this first call shows 0
        // of 0 bytes until progress arrives.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            showProgressNotificationO("Uploading IWitness Photo(s)", 0, 0);
        } else {
            showProgressNotification("Uploading IWitness Photo(s)", 0, 0);
        }

        // Reporter MetaData, saved with the file
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setCustomMetadata(NAME_METADATA, reporter)
                .build();

        // Get a reference to store file at IWitness/<date>/<vid>__<reporter>_<imageID>
        final StorageReference fileRef = mStorageRef.child("IWitness")
                .child(DateTimeUtil.todaysDate()).child(vid + "__" + reporter.trim() + "_" + imageID);

        // Upload file to Firebase Storage
        VONLog.debug("uploadFromUri:dst:" + fileRef.getPath());
        VONLog.debug("File Raw Path" + fileUri);
        // putFile reads the content behind the URI; the progress listener fires as bytes go up,
        // then the success or the failure listener runs.
        fileRef.putFile(Uri.parse(fileUri), metadata)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // imageID is zero-based and the count shown starts at 1: the first of three shows (1/3).
                        showProgressNotification("Uploading IWitness Photo (" + (imageID + 1) + "/" + noOfImages + ")", taskSnapshot.getBytesTransferred(), taskSnapshot.getTotalByteCount());
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        VONLog.debug("uploadFromUri:onSuccess");

                        // Upload succeeded
                        broadcastUploadFinished(true);
                        // With several images, each finished upload posts its own broadcast and
                        // finish notification.
                        showUploadFinishedNotification(true);
                        // Balances the taskStarted call made in uploadImage for this image.
                        taskCompleted();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        VONLog.debug("uploadFromUri - onFailure: " + exception);

                        // Upload failed
                        broadcastUploadFinished(false);
                        showUploadFinishedNotification(false);
                        // The failure path also calls taskCompleted, so the running count drops
                        // whether the upload succeeds or fails.
                        taskCompleted();
                    }
                });
    }


    /**
     * Broadcast finished upload (success or failure).
     *
     * @return true if a running receiver received the broadcast.
     */
    private boolean broadcastUploadFinished(boolean success) {
        // Picks UPLOAD_COMPLETED on success and UPLOAD_ERROR otherwise; the intent carries no
        // extras, so receivers only learn which action fired.
        String ERROR_OR_COMPLETED_FILTER = success ? UPLOAD_COMPLETED : UPLOAD_ERROR;
        Intent broadcastIntent = new Intent(ERROR_OR_COMPLETED_FILTER);
        // LocalBroadcastManager keeps the broadcast inside the app; both callers ignore the
        // returned boolean.
        return LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(broadcastIntent);
    }

    /**
     * Show a notification for a finished upload.
     */
    private void showUploadFinishedNotification(boolean success) {
        // Removes the progress notification before posting the result.
        dismissProgressNotification();

        // Make Intent to HomeActivity
        Intent intent = new Intent(this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The failure text is the default and is replaced only when success is true.
        String message = "Failed to Upload IWitness Report";
        if (success)
            message = "IWitness Photos Uploaded Successfully";

        // Oreo and later go through the O variant of the finish notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            showFinishedNotificationO(message, intent, success);
        } else {
            showFinishedNotification(message, intent, success);
        }
    }

    /**
     * Matches both actions sent by broadcastUploadFinished; registering a receiver with it through
     * LocalBroadcastManager lets it hear success and failure alike.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_COMPLETED);
        filter.addAction(UPLOAD_ERROR);
        return filter;
    }

}
