/*
 * Robolectric tests of the iWitness report form opened from Home's menu: its field validation, the
 * media it gathers from gallery, camera, video picker or a share, and the services that store and
 * upload a report. setUpDevice gives each test what a device has: Firebase started with its data
 * under a new temporary folder named by the firebase.dir property, shared storage holding the
 * public folders, FileProvider's root cache emptied, handlers for the camera and video-picker
 * intents, and a local receiver that logs upload broadcasts. Static helpers open the form, type
 * into fields and pick media through the chooser dialog. The tests then drive Home through these
 * helpers and check what lands in the Firebase folder, the broadcasts, the notifications and the
 * storage.
 */
package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridLayout;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ng.gov.von.iwitness.IWitnessFragment;
import ng.gov.von.service.UploadIWitnessIntent;
import ng.gov.von.service.VONUploadService;
import ng.gov.von.util.DateTimeUtil;
import ng.gov.von.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The iWitness form from Home's menu, its media, and the uploads behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class IWitnessTest extends OnSite {

    /**
     * Camera plus external read and write; the video-picker test grants these only after the app
     * has asked for them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Application app;
    /**
     * Temporary Firebase root; stored reports are read from its database folder and uploads from
     * its storage folder.
     */
    File firebase;
    /**
     * Action of each upload broadcast in arrival order; the full-report test waits for three of
     * them.
     */
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the platform starts the manifest's providers with the app; Robolectric does so on demand
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        // A new folder for each test, so listing the day's reports finds only the report this test
        // stored.
        firebase = Files.createTempDirectory("firebase").toFile();
        System.setProperty("firebase.dir", firebase.getPath());
        // a device's shared storage holds its public folders (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // and the provider's roots, which it keeps for the process, are this device's
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // Emptying the cache makes FileProvider rebuild its roots from the storage directories set
        // just above.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the device's camera app and video picker
        for (Intent intent : new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                new Intent(Intent.ACTION_GET_CONTENT).setType("video/*")}) {
            // One fake handler per intent, so the app's queries for the camera and video-picker
            // intents find an activity.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example.media";
            info.activityInfo.name = "com.example.media.Pick";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
        // Registered on the upload service's own filter, so every action it broadcasts locally is
        // recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, VONUploadService.getIntentFilter());
    }

    @After
    public void clearSetting() {
        // Cleared so the folder setting does not carry over to whatever runs next.
        System.clearProperty("firebase.dir");
    }

    /**
     * The form is whatever fragment sits in main_cont; this returns null once something else
     * replaces it, which is how tests see the form closed.
     */
    static IWitnessFragment form(HomeActivity home) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.main_cont);
        return fragment instanceof IWitnessFragment ? (IWitnessFragment) fragment : null;
    }

    static IWitnessFragment openForm(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_iwitness);
        // 100 ms of main-looper clock lets the pending fragment change run before the lookup.
        Device.run(100);
        return form(home);
    }

    static void type(IWitnessFragment form, int field, String text) {
        ((TextInputEditText) form.getView().findViewById(field)).setText(text);
    }

    /**
     * Taps add-media and picks a chooser row by position; the tests use 0 for the image gallery, 1
     * for the camera and 2 for video. It returns the activity started for a result, or null if
     * none was started.
     */
    static ShadowActivity.IntentForResult addMedia(HomeActivity home, int which) {
        form(home).getView().findViewById(R.id.add_iwitness_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    File picture(String name) throws Exception {
        // A small file in the app cache whose content names it, used as a picked or shared image.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), ("picture " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Takes a photo as the device's camera app does: writes it to the URI it is given. */
    Uri takePhoto(HomeActivity home) throws Exception {
        // The capture intent must carry an output URI under the app's FileProvider authority,
        // named IMG_ followed by eight digits, an underscore and six digits.
        ShadowActivity.IntentForResult camera = addMedia(home, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ng.gov.von.providers", output.getAuthority());
        assertTrue(output.getLastPathSegment().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // Writes through the content resolver to the granted URI, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write("a captured photo".getBytes(StandardCharsets.UTF_8));
        }
        // A capture result carries no data intent, so the app has to read the file at the URI it
        // handed out.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return output;
    }

    static int mediaShown(HomeActivity home) {
        // Each media item added to the form is one child of this grid.
        return ((GridLayout) form(home).getView().findViewById(R.id.iwitness_photos_layout)).getChildCount();
    }

    @Test
    public void aReportWithTwoPickedImagesAndACaptureIsStoredWithItsFiles() throws Exception {
        // Granted up front so that no permission request sits between the picks.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Saved profile values the form is expected to prefill.
        SharedPreferencesUtil.getInstance(app).putString("AppuserName", "Ada Obi");
        SharedPreferencesUtil.getInstance(app).putString("AppuserPhone", "08012345678");
        HomeActivity home = openHome();
        IWitnessFragment form = openForm(home);
        assertEquals("Ada Obi", ((TextInputEditText) form.getView().findViewById(R.id.name_field)).getText().toString());

        ShadowActivity.IntentForResult gallery = addMedia(home, 0);
        assertEquals("image/*", gallery.intent.getType());
        Intent picked = new Intent();
        // Two images arrive as ClipData items, the way a multi-select gallery returns them, not as
        // the intent's data URI.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("one.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("two.jpg"))));
        picked.setClipData(clip);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        takePhoto(home);
        // Two picked images plus one capture.
        assertEquals(3, mediaShown(home));

        type(form, R.id.message_field, "A bridge is flooded");
        shadowOf(home).clickMenuItem(R.id.action_send_iwitness);
        Device.run(100);
        // Sending closes the form, so main_cont no longer holds it.
        assertNull(form(home));

        Intent report = shadowOf(app).getNextStartedService();
        // Robolectric only records a started service, so the test builds the recorded
        // UploadIWitnessIntent and starts it itself.
        Robolectric.buildService(UploadIWitnessIntent.class, report).create().startCommand(0, 1);
        File reports = new File(firebase, "database/IWitnessReports/" + DateTimeUtil.todaysDate());
        // Polls until exactly one .json report exists under the day's folder; list returns null
        // while that folder does not exist yet.
        Device.runUntil(() -> reports.list((d, n) -> n.endsWith(".json")) != null && reports.list((d, n) -> n.endsWith(".json")).length == 1, 10000);
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(reports.listFiles()[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("Ada Obi", stored.getString("name"));
        assertEquals("08012345678", stored.getString("phone"));
        assertEquals("A bridge is flooded", stored.getString("message"));
        // The report's vid prefixes the name of every uploaded file.
        String vid = String.valueOf(stored.getLong("vid"));

        // Storing the report starts VONUploadService, which is again only recorded, so the test
        // waits for that start and runs it.
        Device.runUntil(() -> shadowOf(app).peekNextStartedService() != null, 10000);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(VONUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(VONUploadService.class, upload).create().startCommand(0, 1);
        // One UPLOAD_COMPLETED broadcast is expected for each of the three media files.
        Device.runUntil(() -> broadcasts.size() == 3, 10000);
        assertEquals(3, java.util.Collections.frequency(broadcasts, VONUploadService.UPLOAD_COMPLETED));
        File uploads = new File(firebase, "storage/IWitness/" + DateTimeUtil.todaysDate());
        for (int i = 0; i < 3; i++) {
            // Upload names are the vid, two underscores, the reporter's name, an underscore and
            // the index 0 to 2.
            File file = new File(uploads, vid + "__Ada Obi_" + i);
            assertTrue(file.getName(), file.exists());
            // Each upload has a metadata sidecar that holds the reporter's name under
            // NAME_METADATA.
            JSONObject metadata = new JSONObject(new String(Files.readAllBytes(new File(uploads, file.getName() + ".metadata.json").toPath()), StandardCharsets.UTF_8));
            assertEquals("Ada Obi", metadata.getString(VONUploadService.NAME_METADATA));
        }
        // The first posted notification reports the success, and tapping it opens Home.
        Notification finished = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("IWitness Photos Uploaded Successfully", shadowOf(finished).getContentText());
        assertEquals(HomeActivity.class.getName(), shadowOf(finished.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachFieldBelowItsLengthIsRefusedWithItsMessage() {
        HomeActivity home = openHome();
        IWitnessFragment form = openForm(home);
        // Each row holds name, phone and message, then the id name of the field that should show
        // an error and the error text. Only one value per row is too short. The phone in the
        // second row is ten digits padded with spaces, so it counts as short only once trimmed.
        String[][] cases = {{"Al", "08012345678", "Flooding", "name_field", "Please provide a valid name"},
                {"Ada Obi", " 0801234567 ", "Flooding", "phone_field", "Please provide a valid phone number"},
                {"Ada Obi", "08012345678", "Fire", "message_field", "Please provide a valid message"}};
        for (String[] c : cases) {
            type(form, R.id.name_field, c[0]);
            type(form, R.id.phone_field, c[1]);
            type(form, R.id.message_field, c[2]);
            shadowOf(home).clickMenuItem(R.id.action_send_iwitness);
            // Resolves the row's id name to the field's resource id.
            int field = home.getResources().getIdentifier(c[3], "id", home.getPackageName());
            // Checks the field's error text; the next line clears it so the following row starts
            // without one.
            assertEquals(c[4], String.valueOf(((TextInputEditText) form.getView().findViewById(field)).getError()));
            ((TextInputEditText) form.getView().findViewById(field)).setError(null);
        }
        // No case starts a service, and the form is still added.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(form.isAdded());
    }

    @Test
    public void anImageSharedFromAnotherAppOpensTheFormWithIt() throws Exception {
        // A share from another app, with a file URI in EXTRA_STREAM.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture("shared.jpg")));
        // Home built from the share intent opens the form with the image already added.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, share).setup().get();
        Device.run(100);
        assertEquals(1, mediaShown(home));
    }

    @Test
    public void afterTheGrantTheVideoGalleryOpensWhenItWasAskedFor() {
        HomeActivity home = openHome();
        openForm(home);
        // Without the permissions, the video row's recorded start carries request code 201, the
        // same code the grant is reported under below.
        assertEquals(201, addMedia(home, 2).requestCode);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Reports both storage permissions as granted, as the system would after the user allows
        // them.
        home.onRequestPermissionsResult(201, new String[]{PERMISSIONS[1], PERMISSIONS[2]},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only after the grant is the video picker started.
        assertEquals("video/*", shadowOf(home).getNextStartedActivityForResult().intent.getType());
    }

    @Test
    public void withNoFolderForThePhotoTheCameraIsNotOpened() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // the app's folder in Pictures leads under a plain file, so it can't be made
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        File plain = new File(pictures, "plain");
        assertTrue(plain.createNewFile());
        // VON in Pictures is linked to a path under a regular file, so no folder can ever be made
        // there.
        Files.createSymbolicLink(new File(pictures, "VON").toPath(), new File(plain, "VON").toPath());
        HomeActivity home = openHome();
        openForm(home);
        // The camera row starts nothing, and a toast gives the reason.
        assertNull(addMedia(home, 1));
        assertEquals("Unable to create a file for the photo", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingACaptureAlsoFromTheDeviceRemovesItsFile() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        HomeActivity home = openHome();
        openForm(home);
        Uri photo = takePhoto(home);
        // The captured file sits in Pictures/VON under the last segment of the URI.
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                "VON/" + photo.getLastPathSegment());
        assertTrue(file.exists());
        // Deleting removes the item from the form at once; a snackbar then offers to delete the
        // file as well.
        form(home).getView().findViewById(R.id.delete_iwitness_photo).performClick();
        assertEquals(0, mediaShown(home));
        // Polls until the snackbar shows its question.
        Device.runUntil(() -> "Also delete the media from your device?".equals(snackbar(home)), 5000);
        // The action button is found by the id name snackbar_action, which the support design
        // library gives it.
        home.findViewById(home.getResources().getIdentifier("snackbar_action", "id", home.getPackageName())).performClick();
        // Taking the action deletes the photo file from storage.
        assertFalse(file.exists());
    }
}
