/*
 * Uploads an iWitness report on the IntentService worker thread, one queued intent at a time.
 * startActionUploadIWitness packs the report and its media list into an intent. onHandleIntent
 * unpacks them and writes the report to Firebase Realtime Database, then hands the media paths to
 * VONUploadService if any media came with it. The database write is asynchronous, so the handoff
 * does not wait for it, and its outcome shows only as Toasts.
 */
package ng.gov.von.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import ng.gov.von.model.IWitnessMedia;
import ng.gov.von.model.IWitnessReport;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadIWitnessIntent extends IntentService {
    /**
     * onHandleIntent ignores any intent whose action differs from this one.
     */
    private static final String ACTION_UPLOAD_IWITNESS = "ng.gov.von.service.action.UPLOAD_REPORT";

    private static final String EXTRA_REPORT = "ng.gov.von.service.extra.REPORT";
    private static final String EXTRA_IMAGES = "ng.gov.von.service.extra.IMAGES";

    /**
     * IntentService uses this name for its worker thread.
     */
    public UploadIWitnessIntent() {
        super("UploadIWitnessIntent");
    }

    /**
     * Starts this service to upload the given iWitness report and its media. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUploadIWitness(Context context, IWitnessReport report, ArrayList<IWitnessMedia> mediaPaths) {
        Intent intent = new Intent(context, UploadIWitnessIntent.class);
        intent.setAction(ACTION_UPLOAD_IWITNESS);
        // Both extras are read back with getSerializableExtra, so the report and the list must be
        // Serializable.
        intent.putExtra(EXTRA_REPORT, report);
        intent.putExtra(EXTRA_IMAGES, mediaPaths);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null) {
                final String action = intent.getAction();
                if (ACTION_UPLOAD_IWITNESS.equals(action)) {



                    // The serialized list is cast without a check, then copied. If the extra is
                    // missing, the ArrayList constructor throws a NullPointerException, which is
                    // caught below, and nothing is uploaded.
                    List<IWitnessMedia> imagePaths = (ArrayList<IWitnessMedia>) intent.getSerializableExtra(EXTRA_IMAGES);
                    handleActionUploadReport((IWitnessReport) intent.getSerializableExtra(EXTRA_REPORT),
                            new ArrayList<IWitnessMedia>(imagePaths));
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets no result back.
            e.printStackTrace();
        }
    }

    /**
     * Uploads the report and, if there is any, its media in the provided
     * background thread.
     */
    private void handleActionUploadReport(IWitnessReport report, ArrayList<IWitnessMedia> mediaPaths) throws Exception {

        // setValue only starts the write, so the media handoff below begins before the report
        // write has finished.
        uploadIWitnessReport(report, mediaPaths);
        if (mediaPaths.size() > 0) {
            uploadIWitnessImages(report, mediaPaths);
        }
    }

    /**
     * Stores the report at IWitnessReports/<date>/<vid>. setValue replaces whatever is at that
     * path, so a second report with the same date and vid overwrites the first. The media list is
     * used here only to decide whether to show the success Toast.
     */
    private void uploadIWitnessReport(final IWitnessReport report, final ArrayList<IWitnessMedia> iWitnessMedia) throws Exception {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        databaseReference.child("IWitnessReports").child(report.getDate()).child(String.valueOf(report.getVid()))
                .setValue(report)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {

                    // When media is attached, no success Toast is shown here.
                    if (iWitnessMedia.size() == 0) {
                        Toast.makeText(UploadIWitnessIntent.this, "IWitness report sent successfully", Toast.LENGTH_LONG).show();
                    }

                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Shown for any failed write, with or without media.
                        Toast.makeText(UploadIWitnessIntent.this, "Failed to send iWitness report. ", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Collects each media path in list order. It then starts VONUploadService with those paths,
     * the reporter name and the report's vid, under the action action_upload.
     */
    private void uploadIWitnessImages(IWitnessReport report, ArrayList<IWitnessMedia> iWitnessMedia) throws Exception {

        //Declare Intent for Service
        final Intent uploadIntent = new Intent(this, VONUploadService.class);


        ArrayList<String> mPath = new ArrayList<>();
        for (IWitnessMedia media : iWitnessMedia) {
            mPath.add(media.getMediaPath());
        }


        uploadIntent.putStringArrayListExtra("iwitness_images", mPath);
        uploadIntent.putExtra("iwitness_reporter", report.getName());
        uploadIntent.putExtra("iwitness_vid", report.getVid());
        uploadIntent.setAction("action_upload");

        startService(uploadIntent);

    }

}
