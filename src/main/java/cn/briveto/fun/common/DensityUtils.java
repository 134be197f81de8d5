package cn.briveto.fun.common;

import android.app.Activity;
import android.content.Context;

import cn.briveto.fun.util.ImageUtils;

public class DensityUtils {

    public static int dipTopx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
        // which rounds to 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Activity activity) {
        return ImageUtils.getScreenSize(activity);
    }
}
