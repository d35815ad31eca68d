package ng.gov.von.providers;

import android.support.v4.content.FileProvider;

/**
 * Custom provider for the Image capture from the Camera
 */

public class ImageCaptureFileProvider extends FileProvider {
}
