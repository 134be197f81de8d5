/*
 * Sums file lengths through a directory tree and converts the byte total to the chosen unit.
 */
package cn.briveto.fun.util;

import java.io.File;

public class FileSizeUtil {

    /** Size of a file or a directory tree; type 1 = B, 2 = KB, 3 = MB, 4 = GB; two decimals. */
    public static double getFileOrFilesSize(File file, int type) {
        // Type 3 divides by 1024², so 5,500,000 bytes give 5.2452, which rounds as 524.52 to 525
        // and then to 5.25.
        double size = sizeOf(file) / Math.pow(1024, type - 1);
        return Math.round(size * 100) / 100.0;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File f : children) {
            size += sizeOf(f);
        }
        return size;
    }
}
