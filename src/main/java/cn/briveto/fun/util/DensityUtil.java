/*
 * Converts dp to pixels by delegating to cn.briveto.fun.common.DensityUtils.dipTopx.
 */
package cn.briveto.fun.util;

import android.content.Context;

import cn.briveto.fun.common.DensityUtils;

public class DensityUtil {

    public static int dip2px(Context context, int dp) {
        return DensityUtils.dipTopx(context, dp);
    }
}
