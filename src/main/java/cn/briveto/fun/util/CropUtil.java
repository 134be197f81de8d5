/*
 * Closes a Closeable, doing nothing for null and discarding any Throwable that close throws.
 */
package cn.briveto.fun.util;

import java.io.Closeable;

public class CropUtil {

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // ignored
        }
    }
}
