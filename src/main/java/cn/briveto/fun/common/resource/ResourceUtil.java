/*
 * Maps resource names to ids in the app's own package, for example a sticker name to its drawable.
 */
package cn.briveto.fun.common.resource;

import android.content.Context;

/** Resource ids looked up by name; 0 when there is none. */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        // Looking up an identifier by name is slower than reading an R field directly.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
