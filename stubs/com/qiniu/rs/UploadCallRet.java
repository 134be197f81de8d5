// Stand-in for the old Qiniu SDK's UploadCallRet (not served by any registry): a successful upload's hash and key.
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallRet extends CallRet {
    private final String hash;
    private final String key;

    public UploadCallRet(int statusCode, String response) throws JSONException {
        super(statusCode, response, null);
        JSONObject json = new JSONObject(response);
        hash = json.optString("hash");
        key = json.optString("key");
    }

    @Override
    public String toString() {
        return "UploadCallRet{hash=" + hash + ", key=" + key + "}";
    }
}
