/*
 * Reads a picture's EXIF orientation tag, either through the content resolver for a URI or from a
 * file path, and turns the bitmap by 90, 180 or 270 degrees to match. Both public methods build an
 * ExifInterface and pass it to rotate, which alone picks the angle. When reading the tag throws an
 * IOException, the error is logged and the caller's bitmap is returned as it came.
 */
package lv.inbox.mailapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a bitmap upright by the EXIF orientation of the picture it was decoded from.
 */
public class ImageTool {

    private static final String TAG = ImageTool.class.getName();

    public static Bitmap rotateImage(Context context, Uri uri, Bitmap bitmap) {
        // The stream is opened only to read the EXIF data, and try-with-resources closes it once
        // rotate has returned.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return rotate(bitmap, new ExifInterface(in));
        } catch (IOException e) {
            Log.e(TAG, "Could not read the orientation of " + uri, e);
            return bitmap;
        }
    }

    /**
     * A null path (a picture that was never a file) leaves the bitmap as it is.
     */
    public static Bitmap rotateImage(String path, Bitmap bitmap) {
        if (path == null) {
            return bitmap;
        }
        try {
            return rotate(bitmap, new ExifInterface(path));
        } catch (IOException e) {
            Log.e(TAG, "Could not read the orientation of " + path, e);
            return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        int degrees;
        // A missing tag reads as ORIENTATION_NORMAL; mirrored and transposed orientations also
        // fall to the default and come back unturned.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees width and height swap, e.g. a 4000x3000 bitmap returns as
        // 3000x4000; the true flag filters the pixels while turning.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
