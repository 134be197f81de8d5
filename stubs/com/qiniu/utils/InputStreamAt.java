// Stand-in for the old Qiniu SDK's InputStreamAt (not served by any registry): the bytes of an upload.
package com.qiniu.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamAt {
    private final byte[] bytes;

    private InputStreamAt(byte[] bytes) {
        this.bytes = bytes;
    }

    public static InputStreamAt fromInputStream(Context context, InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
        is.close();
        return new InputStreamAt(out.toByteArray());
    }

    public byte[] getBytes() {
        return bytes;
    }
}
