/*
 * Helpers for decoding downscaled images from content URIs, saving bitmaps as JPEG, and building
 * file paths in app storage. decodeUriScaledToScreen and decodeUri both read an image twice: a
 * bounds-only pass fills outWidth and outHeight, a sample factor is chosen, and a second decode
 * applies it. calculateInSampleSize supplies the factor for the screen-scaled path, while
 * decodeUri halves until both sides fall under 400. createFile and getFile share getDirectoryPath,
 * which prefixes the external Android/data/<package> directory; the IWitness helpers use the
 * external DCIM files directory or the cache directory instead.
 */
package ng.gov.von.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.irozon.sneaker.Sneaker;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Returns null when the decode yields no bitmap (after a toast) or when an IOException or
     * NullPointerException is caught and logged.
     */
    public static Bitmap decodeUriScaledToScreen(Uri selectedImageURI, Activity context) throws FileNotFoundException {
        Bitmap b=null;
        VONLog.debug("URI passed to decodeURI " + selectedImageURI.getPath());
        //Decode image size
        try {
           BitmapFactory.Options o = new BitmapFactory.Options();

           // The bounds pass reads only the header, so outWidth and outHeight get set without
           // allocating pixels; a second stream is opened below because this one is used up.
           o.inJustDecodeBounds = true;
           try (InputStream boundsStream = context.getApplicationContext().getContentResolver().openInputStream(selectedImageURI)) {
               BitmapFactory.decodeStream(boundsStream, null, o);
           }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // The target is the full screen width and 65% of its height: a 1080x1920 screen gives
            // 1080x1248.
            int height = (int) (displaymetrics.heightPixels * (0.65)) ;

            // Calculate inSampleSize
            int inSampleSize = calculateInSampleSize(o, width, height);

            // Decode bitmap with inSampleSize set
            o = new BitmapFactory.Options();
            // Fresh options carry only the sample size into the real decode, so the bounds-only
            // flag from the first pass cannot leak in.
            o.inSampleSize = inSampleSize;
            o.inJustDecodeBounds = false;
            Bitmap bm = null;
            try (InputStream inputStream = context.getApplicationContext().getContentResolver().openInputStream(selectedImageURI)) {
                bm = BitmapFactory.decodeStream(inputStream, null, o);
            }
            // decodeStream returns null when the data cannot be decoded as an image.
            if (bm == null) {
                Toast.makeText(context.getApplicationContext(), "Image is not Loaded", Toast.LENGTH_SHORT).show();
                return null;

            } else {

                b=bm;
            }

        }
        catch (IOException | NullPointerException e) {
            VONLog.error(e.getMessage());
        }

        return b;

        }
        // Resizes image as per available Height and Width and calculates SampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // outHeight and outWidth must come from a bounds pass over the same image before this is
        // called.
        final int height = options.outHeight;
        final int width = options.outWidth;
        // An image that already fits both bounds keeps factor 1, full size.
        int inSampleSize = 1;
        // Resize image on basis of available Height and Width retaining aspect ratio
        if (height > reqHeight || width > reqWidth) {
            // Example: a 4000x3000 image against 1080x1248 gives heightRatio round(2.40)=2 and
            // widthRatio round(3.70)=4; the smaller, 2, is used, so the decode comes out at
            // 2000x1500.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Creates any missing parent directories, deletes an existing file at the path, then writes
     * the bitmap as JPEG at quality 75; exceptions only print a stack trace and are not reported
     * to the caller.
     */
    public void saveProfileImageToFile(Bitmap bitmap, String photoPath) {
        File profileParentFile = new File(photoPath).getParentFile();
        if (!profileParentFile.exists()) {
            profileParentFile.mkdirs(); // create the directory structure if not exists
        }
        // Check if there is already a file exist with same name, delete if there is already a file exist
        File f = new File(photoPath);
        if (f.exists()) {
            f.delete();
        }

        try {

            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);

            out.flush();
            out.close();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Builds <external storage root>/Android/data/<package>/ with a trailing slash, so callers can
     * append child paths directly.
     */
    private String getAppBaseDir(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/"
                + context.getPackageName() + "/";
    }

    /**
     * Builds a path inside the app's external data directory.
     *
     * @param childPath the child path to append to the app's base directory.
     * @return the app's base directory path followed by the child path.
     */
    private String getDirectoryPath(String childPath, Context context) {
        // The result is the base directory followed by childPath with no separator added: "Photos"
        // gives .../Android/data/<package>/Photos.
        StringBuilder path = new StringBuilder();
        if (Build.MANUFACTURER.equalsIgnoreCase("htc")) {
            String externalStorage = Environment.getExternalStorageDirectory()
                    .toString();
            String externalState = Environment.getExternalStorageState();
            if (externalStorage != null
                    && !externalState.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                path.append(getAppBaseDir(context));
            else
                path.append(getAppBaseDir(context));
        } else
            path.append(getAppBaseDir(context));

        path.append(childPath);
        return path.toString();
    }

    /**
     * Returns File.delete's result, which is false when nothing was deleted.
     */
    public boolean deleteImage(String path) {
        File file = new File(path);
        return file.delete();
    }

    /**
     * Returns the MediaStore DATA column of the first row, or the URI's own path when the query
     * returns no cursor or no row.
     */
    public String getRealPathFromURI(Activity activity, Uri contentUri) {
        // The cursor is closed in the finally block on every return that follows a non-null query.
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                if (!cursor.moveToFirst()) {
                    return contentUri.getPath();
                }
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Creates the directory, then returns a File for the name inside it without creating the file
     * itself: "Photos" and "a.jpg" give .../Android/data/<package>/Photos/a.jpg.
     */
    public File createFile(Context context, String childDirectoryPath, String fileName) {
        StringBuilder path = new StringBuilder();
        path.append(getDirectoryPath(childDirectoryPath, context));
        File dir = new File(path.toString());
        dir.mkdirs();
        path.append("/").append(fileName);
        return new File(path.toString());
    }

    /**
     * Uses the app's external DCIM files directory when storage is mounted and that directory is
     * available, otherwise the cache directory, adding ".jpg" to the name; an existing file of
     * that name is deleted, and the returned File is not created on disk.
     */
    public File createIWitnessFile(Context context, String fileName) {
        File file;
        if (isExternalStorageWritable()) {
            if (context.getExternalFilesDir(Environment.DIRECTORY_DCIM) != null) {
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "/" + fileName + ".jpg");
                if (file.exists()) {
                    boolean isDeleted = file.delete();
                    VONLog.debug("IWitness File with the same name deleted: " + isDeleted);
                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "/" + fileName + ".jpg");
                } else {
                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "/" + fileName + ".jpg");
                }
            } else {
                file = new File(context.getCacheDir().getPath(), "/" + fileName + ".jpg");
            }

        } else {
            file = new File(context.getCacheDir().getPath(), "/" + fileName + ".jpg");
        }
        return file;
    }

    /**
     * Chooses the directory the same way as createIWitnessFile but returns only the path and
     * deletes nothing: "r1" gives <dir>/r1.jpg.
     */
    public String getIWitnessFilePath(Context context, String fileName) {
        if (isExternalStorageWritable()) {
            if (context.getExternalFilesDir(Environment.DIRECTORY_DCIM) != null) {
                return context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + fileName + ".jpg";
            } else {
                return context.getCacheDir().getPath() + "/" + fileName + ".jpg";
            }

        } else {
            return context.getCacheDir().getPath() + "/" + fileName + ".jpg";
        }
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // Writable only when the state is exactly MEDIA_MOUNTED; read-only mounts count as not
        // writable.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Builds a file path in the given app directory, creating the directory if needed */
    public String getFile(Context context, String childDirectoryPath, String childFileName) {
        StringBuilder path = new StringBuilder();
        path.append(getDirectoryPath(childDirectoryPath, context));
        File dir = new File(path.toString());
        dir.mkdirs();
        path.append("/").append(childFileName);
        return path.toString();
    }

    /**
     * Opens the URI read-only, decodes the bounds, picks a power-of-two sample size, decodes again
     * from the same descriptor, then closes it.
     */
    public Bitmap decodeUri(Uri selectedImageUri, Activity activity) throws Exception {
        // Decode image size
        FileDescriptor fileDescriptor = null;
        ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(selectedImageUri, "r");
        if (parcelFileDescriptor != null) {
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        } else {
            Sneaker.with(activity)
                    .setTitle("An error occurred")
                    .setMessage("Failed to read iwitness image")
                    .sneakError();
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE = 400;
        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves until both sides are under 400: 3000x2000 goes to 1500x1000, 750x500, then
        // 375x250, giving scale 8; an image already under 400 on both sides keeps scale 1.
        while (true) {
            if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o2);
        if (parcelFileDescriptor != null) {
            parcelFileDescriptor.close();
        }
        return bitmap;
    }

}
