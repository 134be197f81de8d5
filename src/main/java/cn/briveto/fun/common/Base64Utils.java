/*
 * Converts strings to and from Android Base64 text, returning null for empty input instead of
 * encoding it.
 */
package cn.briveto.fun.common;

import android.util.Base64;

public class Base64Utils {


    /**
     * Base64.DEFAULT wraps the output into lines and ends it with a newline, so the result carries
     * line breaks; the bytes use the platform default charset in both directions.
     */
    public static String encode(String str) {
        String encoded = null;

        if (!StringUtils.isEmpty(str)) {
            byte[] data = null;
            data = Base64.encode(str.getBytes(), Base64.DEFAULT);
            encoded = new String(data);
        }

        return encoded;
    }


    /**
     * Whatever StringUtils.isEmpty rejects yields null rather than an empty string; malformed
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String decode(String str) {
        String rawStrintg = null;

        if (!StringUtils.isEmpty(str)) {
            byte[] decode;
            decode = Base64.decode(str.getBytes(), Base64.DEFAULT);
            rawStrintg = new String(decode);
        }

        return rawStrintg;
    }

}
