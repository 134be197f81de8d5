// Stand-in for the old Qiniu SDK's IO (not served by any registry): posts the bytes as multipart/form-data to the upload host.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.InputStreamAt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class IO {
    public static String UNDEFINED_KEY = null;
    private static final String UP_URL = "http://up.qiniu.example:12300/qiniu/upload";

    public static void put(final Authorizer auth, final String key, final InputStreamAt input, final PutExtra extra,
                           final CallBack callback) {
        // onProcess is never called here, whereas the Qiniu SDK calls it with the bytes sent so
        // far as the upload goes on.
        new Thread() {
            @Override
            public void run() {
                CallRet ret;
                try {
                    ret = upload(auth.getUploadToken(), key, input.getBytes(), extra);
                } catch (Exception e) {
                    ret = new CallRet(0, null, e);
                }
                deliver(callback, ret);
            }
        }.start();
    }

    public static void putFile(Context context, Authorizer auth, String key, Uri uri, PutExtra extra, CallBack callback) {
        try {
            InputStream is = "content".equals(uri.getScheme())
                    ? context.getContentResolver().openInputStream(uri) : new FileInputStream(uri.getPath());
            put(auth, key, InputStreamAt.fromInputStream(context, is), extra, callback);
        } catch (IOException e) {
            deliver(callback, new CallRet(0, null, e));
        }
    }

    private static void deliver(final CallBack callback, final CallRet ret) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ret instanceof UploadCallRet) callback.onSuccess((UploadCallRet) ret);
                else callback.onFailure(ret);
            }
        });
    }

    private static CallRet upload(String token, String key, byte[] bytes, PutExtra extra) throws Exception {
        String boundary = "qiniu" + System.nanoTime();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("token", token);
        if (key != null) fields.put("key", key);
        if (extra != null && extra.params != null) fields.putAll(extra.params);

        HttpURLConnection conn = (HttpURLConnection) new URL(UP_URL).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();

        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? "" : new String(InputStreamAt.fromInputStream(null, in).getBytes(), "UTF-8");
        conn.disconnect();
        return code == 200 ? new UploadCallRet(code, body) : new CallRet(code, body, null);
    }
}
