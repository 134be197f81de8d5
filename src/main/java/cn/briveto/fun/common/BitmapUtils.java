package cn.briveto.fun.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.briveto.fun.util.ActivityUtility;

/**
 * Image helpers for compressing bitmaps, reading file dimensions and EXIF rotation, and resolving
 * content URIs to file paths through ActivityUtility.
 */
public class BitmapUtils {

    /** The bitmap as JPEG bytes. */
    public static InputStream convertToInputStream(Bitmap bitmap) throws IOException {
        // The whole JPEG is built in memory at quality 100, and toByteArray copies it, so a large
        // bitmap briefly costs its compressed size twice.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** {width, height} of the image file, read without decoding it. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding allocates no pixels; for a file that cannot be decoded, both
        // returned sizes are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static String getRealPath(Context context, Uri uri) {
        return ActivityUtility.getRealPathFromURI(context, uri);
    }

    /** Rotation in degrees recorded in the file's EXIF orientation. */
    public static int getRotate(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL and gives 0, as do the flipped and
            // transposed orientations.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read is treated as unrotated.
            return 0;
        }
    }
}
