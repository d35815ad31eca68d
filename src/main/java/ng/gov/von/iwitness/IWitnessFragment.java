/*
 * Builds an eyewitness report from a name, a phone number, a message and any number of media
 * items, and hands it to an upload service. Media comes from four sources: the image gallery, the
 * video gallery, the camera, or content that another activity shared into the fragment's
 * arguments. Picks flow from the Add Media dialog through an open method, which either starts a
 * picker or asks for permissions; results come back through onActivityResult or
 * onRequestPermissionsResult, then handleMediaPickerRequest, then the create methods, which add to
 * the static media list and to the thumbnail grid. The counter, the camera output URI in file and
 * the videoAsked flag carry state between starting an external activity and handling its result.
 */
package ng.gov.von.iwitness;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.transitionseverywhere.TransitionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ng.gov.von.HomeActivity;
import ng.gov.von.R;
import ng.gov.von.constant.Constants;
import ng.gov.von.model.IWitnessMedia;
import ng.gov.von.model.IWitnessReport;
import ng.gov.von.providers.ImageCaptureFileProvider;
import ng.gov.von.service.UploadIWitnessIntent;
import ng.gov.von.util.DateTimeUtil;
import ng.gov.von.util.FileUtils;
import ng.gov.von.util.IWitnessUtil;
import ng.gov.von.util.SharedPreferencesUtil;
import ng.gov.von.util.SnackbarUtil;
import ng.gov.von.util.VONLog;

public class IWitnessFragment extends Fragment {

    /**
     * Argument keys read in handleMediaPickerRequest: INTENT_DATA holds the shared text, URI or
     * URI list, and INTENT_DATA_TYPE says which of the three it is.
     */
    public static final String INTENT_DATA = "IntentData", INTENT_DATA_TYPE = "IntentDataType";
    /**
     * Values stored under INTENT_DATA_TYPE; a missing type reads back from the bundle as 0, the
     * same as INTENT_DATA_IMAGE.
     */
    public static final int INTENT_DATA_IMAGE = 0, INTENT_DATA_MULTIPLE_IMAGE = 1, INTENT_DATA_TEXT = 2;
    private View rootView;
    /**
     * Static, so every instance and the static isPendingReport see one list; onCreateView empties
     * it each time a view is built.
     */
    private static ArrayList<IWitnessMedia> iWitnessMediaList = new ArrayList<IWitnessMedia>();
    /**
     * Next media ID to hand out; each create method uses it and then increments it, and
     * validateAndSend resets it to 0.
     */
    private int counter = 0;
    /**
     * Content URI the camera writes to, set in openCamera and read in onActivityResult for request
     * 702.
     */
    private Uri file;
    /** Whether the media asked for, when the permissions were asked, was the video gallery. */
    private boolean videoAsked;
    /**
     * Used only by clearCachedImages to delete camera captures.
     */
    private FileUtils fileUtils;
    private CoordinatorLayout mCoordinatorRootLayout;
    private GridLayout mIWitnessPhotosLayout;
    private ImageView mNoMediaImage;
    private Toolbar mToolbar;
    private TextInputEditText mNameField, mPhoneField, mMessageField;
    /**
     * The delete-from-device offer shown last, kept so a new offer can dismiss one still on
     * screen.
     */
    private Snackbar snackbar;

    /**
     * The bundle becomes the fragment arguments; onCreateView loads shared content only when it
     * has an INTENT_DATA key.
     */
    public static IWitnessFragment newInstance(Bundle bundle) {
        IWitnessFragment iWitnessFragment = new IWitnessFragment();
        iWitnessFragment.setArguments(bundle);
        return iWitnessFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileUtils = new FileUtils();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iwitness_dialog, container, false);
        mCoordinatorRootLayout = (CoordinatorLayout) rootView.findViewById(R.id.cl_root_layout);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar becomes the activity action bar with an up arrow; onOptionsItemSelected
        // handles that arrow as android.R.id.home.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
            }
        }
        mNameField = (TextInputEditText) rootView.findViewById(R.id.name_field);
        mPhoneField = (TextInputEditText) rootView.findViewById(R.id.phone_field);
        mMessageField = (TextInputEditText) rootView.findViewById(R.id.message_field);
        FloatingActionButton addPhotoButton = (FloatingActionButton) rootView.findViewById(R.id.add_iwitness_photo);

        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePickerDialog();
            }
        });

        // The watchers are attached before the saved name and phone are restored, so each setText
        // below also writes the same value back to preferences.
        mNameField.addTextChangedListener(mNameTextWatcher);
        mPhoneField.addTextChangedListener(mPhoneTextWatcher);

        mNameField.setText(SharedPreferencesUtil.getInstance(getContext()).getString("AppuserName", ""));
        mPhoneField.setText(SharedPreferencesUtil.getInstance(getContext()).getString("AppuserPhone", ""));

        mIWitnessPhotosLayout = (GridLayout) rootView.findViewById(R.id.iwitness_photos_layout);
        // The list is static, so entries from an earlier view would otherwise show up in this
        // report.
        iWitnessMediaList.clear();

        // Without this call onCreateOptionsMenu is not invoked and the send action never appears.
        setHasOptionsMenu(true);
        mNoMediaImage = (ImageView) rootView.findViewById(R.id.no_media_iv);
        // Shared content takes request code 603 with showToast false, which steers
        // handleMediaPickerRequest into its arguments branch; a failure there is printed and the
        // view is still returned.
        if (getArguments() != null) {
            if (getArguments().containsKey(INTENT_DATA)) {
                try {
                    // Content shared into the app from another activity
                    handleMediaPickerRequest(getActivity(), 603, -1, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps menu items added by the host activity out of this screen, leaving
        // only the iwitness menu.
        menu.clear();
        inflater.inflate(R.menu.iwitness_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches fall through to the superclass result, so this method never consumes the
        // item itself.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (item.getItemId() == R.id.action_send_iwitness) {
            validateAndSend();
        }
        return super.onOptionsItemSelected(item);
    }

    private void validateAndSend() {
        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time; trimmed lengths must be at least 3 for the name, 11 for the phone and 5 for the
        // message, so a 10-digit phone is rejected and an 11-digit one passes.
        if (TextUtils.isEmpty(mNameField.getText().toString().trim()) || mNameField.getText().toString().trim().length() < 3) {
            mNameField.setError("Please provide a valid name");
            return;
        }
        if (TextUtils.isEmpty(mPhoneField.getText().toString().trim()) || mPhoneField.getText().toString().trim().length() < 11) {
            mPhoneField.setError("Please provide a valid phone number");
            return;
        }
        if (TextUtils.isEmpty(mMessageField.getText().toString().trim()) || mMessageField.getText().toString().trim().length() < 5) {
            mMessageField.setError("Please provide a valid message");
            return;
        }

        // The current time in milliseconds becomes the report vid; the name and message go in
        // untrimmed, while the phone is trimmed.
        IWitnessReport iReport = new IWitnessReport();
        iReport.setVid(System.currentTimeMillis());
        iReport.setName(mNameField.getText().toString());
        iReport.setMessage(mMessageField.getText().toString());
        iReport.setPhone(mPhoneField.getText().toString().trim());
        iReport.setDate(DateTimeUtil.todaysDate());

        VONLog.debug("About to upload iWitness report");
        // The static media list itself is passed to the service along with the report; zero media
        // items are allowed.
        UploadIWitnessIntent.startActionUploadIWitness(getActivity(), iReport, iWitnessMediaList);
        // Resetting the counter restarts media IDs at 0 for the next report, and popping the back
        // stack closes this screen after the upload has been started.
        counter = 0;
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private void showImagePickerDialog() {
        // The labels are also the keys the click handler compares against, so renaming one means
        // changing the matching equalsIgnoreCase test too.
        final CharSequence[] items = {"Image Gallery", "Take Photo", "Video Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Media");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Recorded before opening, because the open methods may ask for permissions
                // instead, and onRequestPermissionsResult uses this flag to choose between the
                // video and image gallery.
                videoAsked = items[item].toString().equalsIgnoreCase("Video Gallery");
                if (items[item].toString().equalsIgnoreCase("Image Gallery")) {
                    openPhotoGallery();
                } else if (items[item].toString().equalsIgnoreCase("Take Photo")) {
                    openCamera();
                } else if (items[item].toString().equalsIgnoreCase("Video Gallery")) {
                    openVideoGallery();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Inflates one thumbnail cell, wires its delete and tap actions to this media item, and
     * updates the empty-state image; create methods add the item to the list before calling, so
     * the toggle at the end sees it.
     */
    private void addPhotoToLayout(final IWitnessMedia image) {
        final View mIWitnessPhotoView = View.inflate(getContext(), R.layout.an_iwitness_photo_layout, null);
        final CircleImageView mIWitnessPhoto = (CircleImageView) mIWitnessPhotoView.findViewById(R.id.iwitness_photo);
        final ImageView mDeleteImage = (ImageView) mIWitnessPhotoView.findViewById(R.id.delete_iwitness_photo);
        final ImageView mediaTypeIcon = (ImageView) mIWitnessPhotoView.findViewById(R.id.media_type_iv);
        // The view is tagged with the media ID so a cell can be matched to its list entry.
        mIWitnessPhotoView.setTag(Integer.valueOf(image.getMediaID()));
        // Inserting at index 0 puts the newest item first in the grid.
        mIWitnessPhotosLayout.addView(mIWitnessPhotoView, 0);
        try {
            // Media type 0 is an image, 1 is a video
            if (image.getMediaType() == 0) {
                mediaTypeIcon.setImageResource(R.drawable.ic_image_light);
            } else if (image.getMediaType() == 1) {
                mediaTypeIcon.setImageResource(R.drawable.ic_ondemand_video_light);
            }
            // Glide loads a bitmap from the stored URI string; if anything here throws, the
            // failure is only logged, and the cell stays in the grid with its delete and tap
            // actions still wired.
            Glide.with(getContext()).asBitmap().load(Uri.parse(image.getMediaPath())).into(mIWitnessPhoto);
        } catch (Exception e) {
            VONLog.error("failed to add photo to layout " + e.getMessage());
        }
        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts an animated transition so the grid animates the removal instead of
                // jumping.
                TransitionManager.beginDelayedTransition(mIWitnessPhotosLayout);
                mIWitnessPhotosLayout.removeView(mIWitnessPhotoView);
                // Removes the same object that was added, so the upload list and the grid stay in
                // step.
                iWitnessMediaList.remove(image);
                // Only camera captures are tagged NEW_IMAGE, so the offer to delete the file on
                // the device never appears for media picked from a gallery or shared in.
                if (image.getMediaStatus() == Constants.NEW_IMAGE) {
                    // Dismisses an offer still on screen, so tapping YES always acts on the item
                    // just removed.
                    if (snackbar != null) {
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                    }
                    snackbar = Snackbar.make(rootView, "Also delete the media from your device?", Snackbar.LENGTH_LONG);
                    snackbar.setAction("YES", new View.OnClickListener() {
                        @Override
                        public void onClick(View vieww) {
                            // A capture's path is the FileProvider's content URI
                            getContext().getContentResolver().delete(Uri.parse(image.getMediaPath()), null, null);
                            VONLog.error("Delete new image successful");
                        }
                    });
                    snackbar.setActionTextColor(Color.parseColor("#ff4081"));
                    snackbar.show();
                }
                // Shows the empty-state image again once the last item is gone.
                toggleNoMediaImage();
            }
        });
        mIWitnessPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMediaActivity(image);
            }
        });
        toggleNoMediaImage();
    }

    /**
     * Opens the media in whatever app handles ACTION_VIEW for its URI; when no app resolves, the
     * tap does nothing.
     */
    private void launchMediaActivity(IWitnessMedia iWitnessMedia) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(iWitnessMedia.getMediaPath()));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * The no-media image is visible exactly when the shared list is empty.
     */
    private void toggleNoMediaImage() {
        if (iWitnessMediaList.size() > 0) {
            mNoMediaImage.setVisibility(View.GONE);
        } else {
            mNoMediaImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this fragment's permission request code is handled; every requested permission must
        // be granted before any picker opens again.
        if (requestCode == HomeActivity.REQUEST_IWITNESS_PERMISSIONS) {
            if (grantResults.length > 0) {
                boolean isAllPermsGRanted = true;
                for (int results : grantResults) {
                    if (results != PackageManager.PERMISSION_GRANTED) {
                        isAllPermsGRanted = false;
                    }
                }
                if (!isAllPermsGRanted) {
                    Toast.makeText(getContext(), "Please grant all requested permissions", Toast.LENGTH_SHORT).show();
                } else if (Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
                    openCamera();
                } else if (videoAsked) {
                    openVideoGallery();
                } else {
                    openPhotoGallery();
                }
            } else {
                // Android returns an empty result when the permission request is interrupted,
                // which lands here.
                Toast.makeText(getContext(), "Camera or media file access permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs both storage permissions; without them it asks for both and returns, and the picker
     * opens later from onRequestPermissionsResult.
     */
    private void openPhotoGallery() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int readExternalSToragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeToExternalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((readExternalSToragePermission == PackageManager.PERMISSION_GRANTED) && (writeToExternalStoragePermission == PackageManager.PERMISSION_GRANTED)) {
                VONLog.debug("Opening Gallery");
                Intent pickPhoto = new Intent();
                // Above API level 17, GET_CONTENT with EXTRA_ALLOW_MULTIPLE uses request 602,
                // whose result may carry ClipData for several images; otherwise ACTION_PICK uses
                // 601 for a single image.
                if (Build.VERSION.SDK_INT > 17) {
                    pickPhoto.setType("image/*");
                    pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(pickPhoto, 602);
                } else {
                    pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, 601);
                }
            } else {
                // Below Jelly Bean no permissions are requested, so nothing opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            HomeActivity.REQUEST_IWITNESS_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Mirrors openPhotoGallery for video with request codes 605 and 604, and starts the picker
     * only if an app resolves the intent.
     */
    private void openVideoGallery() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int readExternalSToragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeToExternalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((readExternalSToragePermission == PackageManager.PERMISSION_GRANTED) && (writeToExternalStoragePermission == PackageManager.PERMISSION_GRANTED)) {
                VONLog.debug("Opening Gallery");
                Intent pickVideoIntent = new Intent();
                if (Build.VERSION.SDK_INT > 17) {
                    pickVideoIntent.setType("video/*");
                    pickVideoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    pickVideoIntent.setAction(Intent.ACTION_GET_CONTENT);
                    if (pickVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(pickVideoIntent, 605);
                    }
                } else {
                    pickVideoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickVideoIntent.setType("video/*");
                    if (pickVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(pickVideoIntent, 604);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            HomeActivity.REQUEST_IWITNESS_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Needs the camera and both storage permissions; a missing one triggers a request for all
     * three, which onRequestPermissionsResult recognises by the CAMERA entry.
     */
    private void openCamera() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int isCameraGrant = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int readExternalSToragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeToExternalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((isCameraGrant == PackageManager.PERMISSION_GRANTED) && (readExternalSToragePermission == PackageManager.PERMISSION_GRANTED) && (writeToExternalStoragePermission == PackageManager.PERMISSION_GRANTED)) {
                VONLog.debug("Opening Camera");
                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getActivity()
                        .getPackageManager()) != null) {
                    // Without a folder for the photo there is nowhere for the camera to write it.
                    File mediaFile = getOutputMediaFile();
                    if (mediaFile == null) {
                        Toast.makeText(getContext(), "Unable to create a file for the photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The output file is exposed as a content URI under the authority formed from
                    // the package name plus ".providers", and the URI is kept in the file field
                    // because onActivityResult reads it from there rather than from the result
                    // intent.
                    file = ImageCaptureFileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".providers", mediaFile);
                    takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, file);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The result comes back to onActivityResult as request 702.
                    startActivityForResult(takePictureIntent, 702);
                    VONLog.error("About to move to camera result");
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            HomeActivity.REQUEST_IWITNESS_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Builds only the path Pictures/VON/IMG_<timestamp>.jpg under public external storage; the
     * file itself is written by the camera app.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "VON");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // This returns null when the directory cannot be created; openCamera then stops.
                return null;
            }
        }
        // Create a media file name
        String timeStamp = DateTimeUtil.todaysDateTime();
        File mediaFile;
        // The timestamp string from DateTimeUtil goes straight into the file name between the IMG_
        // prefix and the .jpg suffix.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Stores the whole field text on every change, so the saved name always matches the field and
     * fills it next time onCreateView runs.
     */
    private TextWatcher mNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            SharedPreferencesUtil.getInstance(getContext()).putString("AppuserName", charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Same as the name watcher, keeping the saved phone in step with the field.
     */
    private TextWatcher mPhoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            SharedPreferencesUtil.getInstance(getContext()).putString("AppuserPhone", charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The showToast flag chooses the source: true for gallery results from onActivityResult, false
     * for content shared in through the arguments. The requestCode then picks the branch, and the
     * media type is derived from it by IWitnessUtil.
     */
    private void handleMediaPickerRequest(Activity activity, int requestCode, int selectedMedia, Intent dataIntent, boolean showToast) throws Exception {
        if (showToast) {
            // Multi-select pickers return ClipData when several items are chosen and a single URI
            // in getData when only one is; both cases are handled.
            if (requestCode == 602 || requestCode == 605) {
                if (selectedMedia == Activity.RESULT_OK && null != dataIntent) {
                    ClipData imagesArray = dataIntent.getClipData();
                    if (imagesArray != null) {
                        if (getContext() != null) {
                            VONLog.error("Multiple picker request");
                            createIWitnessMultipleMedia(imagesArray, Constants.OLD_IMAGE, IWitnessUtil.getMediaType(requestCode));
                        }
                    } else if (dataIntent.getData() != null) {
                        if (getContext() != null) {
                            Uri imageUri = dataIntent.getData();
                            createIWitnessSingleMedia(imageUri, Constants.OLD_IMAGE, IWitnessUtil.getMediaType(requestCode));
                        }
                    }
                }
            } else if (requestCode == 601 || requestCode == 604) {
                if (selectedMedia == Activity.RESULT_OK && null != dataIntent) {
                    Uri selectedImage = dataIntent.getData();
                    if (selectedImage != null) {
                        createIWitnessSingleMedia(selectedImage, Constants.OLD_IMAGE, IWitnessUtil.getMediaType(requestCode));
                    }
                } else {
                    SnackbarUtil.showMessage(mCoordinatorRootLayout, "Please select an image to send", Snackbar.LENGTH_LONG);
                }
            }
        } else {
            // 603 comes only from onCreateView; the arguments decide whether to fill the message
            // field or add one or several media items.
            if (requestCode == 603) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    int dataType = bundle.getInt(INTENT_DATA_TYPE);
                    if (dataType == INTENT_DATA_TEXT) {
                        mMessageField.setText(bundle.getString(INTENT_DATA));
                    } else if (dataType == INTENT_DATA_IMAGE) {
                        // The parcelable is turned back into a Uri through its string form before
                        // it is stored.
                        VONLog.error(Uri.parse(bundle.getParcelable(INTENT_DATA).toString()).toString());
                        createIWitnessSingleMedia(Uri.parse(bundle.getParcelable(INTENT_DATA).toString()), Constants.OLD_IMAGE, IWitnessUtil.getMediaType(requestCode));
                    } else if (dataType == INTENT_DATA_MULTIPLE_IMAGE) {
                        // Each shared URI becomes its own item, so three shared images get three
                        // consecutive IDs.
                        ArrayList<Uri> imagesArray = bundle.getParcelableArrayList(INTENT_DATA);
                        for (Parcelable parcelable : imagesArray) {
                            createIWitnessSingleMedia(Uri.parse(parcelable.toString()), Constants.OLD_IMAGE, IWitnessUtil.getMediaType(requestCode));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds to the list before addPhotoToLayout so the empty-state toggle sees the new item; for
     * example, with counter 0 the item gets ID 0 and counter becomes 1.
     */
    private void createIWitnessSingleMedia(Uri selectedImage, int imageStatus, int mediaType) {
        IWitnessMedia iWitnessFile = new IWitnessMedia();
        iWitnessFile.setMediaID(counter);
        iWitnessFile.setMediaPath(selectedImage.toString());
        iWitnessFile.setMediaStatus(imageStatus);
        iWitnessFile.setMediaType(mediaType);
        iWitnessMediaList.add(iWitnessFile);
        addPhotoToLayout(iWitnessFile);
        counter++;
    }

    /**
     * Treats each clip item as a separate media item; with counter 2 and three items, the IDs are
     * 2, 3 and 4 and counter ends at 5.
     */
    private void createIWitnessMultipleMedia(ClipData imagesArray, int imageStatus, int mediaType) {
        for (int index = 0; index < imagesArray.getItemCount(); index++) {
            Uri imageUri = imagesArray.getItemAt(index).getUri();
            IWitnessMedia iWitnessFile = new IWitnessMedia();
            iWitnessFile.setMediaID(counter);
            iWitnessFile.setMediaPath(imageUri.toString());
            iWitnessFile.setMediaType(mediaType);
            iWitnessFile.setMediaStatus(imageStatus);
            iWitnessMediaList.add(iWitnessFile);
            addPhotoToLayout(iWitnessFile);
            counter++;
        }
    }

    /**
     * Nothing is handled while the fragment is detached; any exception from the handlers is logged
     * instead of thrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        VONLog.debug("onActivityResult IMAGE_CAPTURE_REQUEST_CODE 1");
        super.onActivityResult(requestCode, resultCode, dataIntent);
        VONLog.debug("onActivityResult IMAGE_CAPTURE_REQUEST_CODE 2");
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // A cancelled capture is ignored, so no item is added, and file keeps the last URI
                // until openCamera sets a new one.
                if (requestCode == 702 && resultCode == Activity.RESULT_OK) {
                    VONLog.debug("onActivityResult IMAGE_CAPTURE_REQUEST_CODE 3");
                    if (file != null) {
                        createIWitnessSingleMedia(file, Constants.NEW_IMAGE, IWitnessUtil.getMediaType(requestCode));
                    }
                } else if (requestCode == 601 ||
                        requestCode == 602 ||
                        requestCode == 604 ||
                        requestCode == 605) {
                    handleMediaPickerRequest(activity, requestCode, resultCode, dataIntent, true);
                }
            }
        } catch (Exception e) {
            VONLog.error("Failed to save photo. " + e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Static, so it can be asked without an instance; it is true whenever the shared list holds at
     * least one item.
     */
    public static boolean isPendingReport() {
        return iWitnessMediaList.size() > 0;
    }

    /**
     * Deletes only camera captures, by their stored path, then resets the counter; any exception
     * stops the loop and is printed.
     */
    private void clearCachedImages() {
        try {
            for (IWitnessMedia iWitnessFile : iWitnessMediaList) {
                if (iWitnessFile.getMediaStatus() == Constants.NEW_IMAGE) {
                    fileUtils.deleteImage(iWitnessFile.getMediaPath());
                }
            }
            counter = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so its messages go to the fragment's coordinator layout; it turns one
     * touch-down and touch-up pair into a swipe direction.
     */
    public class FrameLayoutTouchListener implements View.OnTouchListener {
        Activity ctx;
        View view;
        /**
         * Minimum travel in the coordinates that MotionEvent.getX and getY report, which must be
         * exceeded on an axis for it to count as a swipe.
         */
        int MIN_DISTANCE = 100;

        FrameLayoutTouchListener(Activity ctx, View view) {
            this.ctx = ctx;
            this.view = view;
        }


        /**
         * Touch-down and touch-up positions, kept across calls because a swipe spans two events.
         */
        private float downX, downY, upX, upY;

        private void onRightToLeftSwipe() {
            SnackbarUtil.showMessage(mCoordinatorRootLayout, "Photo swiped from right to left", Snackbar.LENGTH_LONG);
        }

        private void onLeftToRightSwipe() {
            SnackbarUtil.showMessage(mCoordinatorRootLayout, "Photo swiped from left to right", Snackbar.LENGTH_LONG);
        }

        private void onTopToBottomSwipe() {
            SnackbarUtil.showMessage(mCoordinatorRootLayout, "Photo swiped from top to bottom", Snackbar.LENGTH_LONG);
        }

        private void onBottomToTopSwipe() {
            SnackbarUtil.showMessage(mCoordinatorRootLayout, "Photo swiped from bottom to top", Snackbar.LENGTH_LONG);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true on ACTION_DOWN is what makes the view keep sending this listener
                // the later events, ACTION_UP included.
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // Positive deltaX means the finger moved left: down at x 300 and up at x 150
                    // gives 150, over 100, so right to left; negative deltaY means it moved down,
                    // which is top to bottom.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            this.onLeftToRightSwipe();
                            return true;
                        }
                        if (deltaX > 0) {
                            this.onRightToLeftSwipe();
                            return true;
                        }
                    } else {
                        // A short horizontal move shows this message and still goes on to the
                        // vertical test, so down at (200,200) and up at (220,400) shows it and
                        // then reports top to bottom.
                        SnackbarUtil.showMessage(mCoordinatorRootLayout, "Swipe distance wasnt satisfactory", Snackbar.LENGTH_LONG);
                    }

                    // swipe vertical?
                    if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            this.onTopToBottomSwipe();
                            return true;
                        }
                        if (deltaY > 0) {
                            this.onBottomToTopSwipe();
                            return true;
                        }
                    } else {
                        // Reached when the vertical move is also 100 or less, or when the
                        // horizontal test failed and the vertical one did too.
                        SnackbarUtil.showMessage(mCoordinatorRootLayout, "Swipe distance wasnt satisfactory", Snackbar.LENGTH_LONG);
                    }

                    // Neither axis passed the distance test, so the gesture is not consumed.
                    return false;
                }

            }
            // Move, cancel and other actions are not consumed.
            return false;
        }
    }
}
