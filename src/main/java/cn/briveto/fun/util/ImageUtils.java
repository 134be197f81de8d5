/*
 * Returns the current display width and height in pixels from the context's resource metrics, for
 * ActivityUtility.getScreenSize.
 */
package cn.briveto.fun.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageUtils {

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
