/*
 * Reads a string resource by id; an unknown id throws Resources.NotFoundException.
 */
package cn.briveto.fun.common.resource;

import android.content.Context;

public class ResourceReader {

    public static String readString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
