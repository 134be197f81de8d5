// Stand-in for the old Qiniu SDK's PutExtra (not served by any registry): the x: parameters sent with an upload.
package com.qiniu.rs;

import java.util.HashMap;

public class PutExtra {
    public HashMap<String, String> params = new HashMap<String, String>();
}
