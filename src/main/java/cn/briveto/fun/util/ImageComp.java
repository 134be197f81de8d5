/*
 * Downscales a bitmap proportionally so its longer side fits within 800 pixels, returning the same
 * object when it already fits.
 */
package cn.briveto.fun.util;

import android.graphics.Bitmap;

public class ImageComp {

    private static final int MAX_SIDE = 800;

    /** Scales the bitmap down so that its longer side is at most 800 pixels. */
    public static Bitmap comp(Bitmap image) {
        int max = Math.max(image.getWidth(), image.getHeight());
        if (max <= MAX_SIDE) {
            return image;
        }
        // For a 1600×1200 bitmap the scale is 0.5, giving 800×600.
        float scale = (float) MAX_SIDE / max;
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
    }
}
