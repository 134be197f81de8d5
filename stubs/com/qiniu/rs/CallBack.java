// Stand-in for the old Qiniu SDK's CallBack (not served by any registry): upload results, on the main thread.
package com.qiniu.rs;

public abstract class CallBack {
    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
