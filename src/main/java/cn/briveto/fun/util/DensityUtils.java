/*
 * Converts dp to pixels by delegating to the dipTopx method of the common package.
 */
package cn.briveto.fun.util;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, int dp) {
        return cn.briveto.fun.common.DensityUtils.dipTopx(context, dp);
    }
}
