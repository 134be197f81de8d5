// Stand-in for ShareSDK's Platform (not served by any registry): a sign-in answers with the account a test gave it, a share succeeds.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 1;
    private static final int ACTION_SHARE = 2;
    private static final Map<String, String> userIds = new HashMap<String, String>();
    private static final Map<String, HashMap<String, Object>> userInfos = new HashMap<String, HashMap<String, Object>>();
    private static final Map<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();
    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    /** For tests: the account the platform's app holds (null for none), userInfo as its user API answers. */
    public static void giveAccount(String name, String userId, HashMap<String, Object> userInfo) {
        userIds.put(name, userId);
        userInfos.put(name, userInfo);
        dbs.remove(name);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean isValid() {
        return dbs.containsKey(getName());
    }

    public PlatformDb getDb() {
        return dbs.get(getName());
    }

    public void removeAccount() {
        dbs.remove(getName());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The account argument is ignored and no authorisation screen opens; the answer comes from
     * giveAccount, whereas ShareSDK authorises through the platform first when no valid account is
     * held.
     */
    public void showUser(String account) {
        post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> info = userInfos.get(getName());
                if (info == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("no account"));
                    return;
                }
                dbs.put(getName(), new PlatformDb(userIds.get(getName())));
                listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(info));
            }
        });
    }

    /**
     * Always reports success with the parameters given and sends nothing, unlike ShareSDK, which
     * shares through the platform and may call onError or onCancel.
     */
    public void share(final ShareParams params) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.map));
            }
        });
    }

    private void post(Runnable r) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(r);
    }

    public static class ShareParams {
        final HashMap<String, Object> map = new HashMap<String, Object>();

        public void setTitle(String title) { map.put("title", title); }

        public void setTitleUrl(String titleUrl) { map.put("titleUrl", titleUrl); }

        public void setText(String text) { map.put("text", text); }

        public void setUrl(String url) { map.put("url", url); }

        public void setImageUrl(String imageUrl) { map.put("imageUrl", imageUrl); }

        public void setImagePath(String imagePath) { map.put("imagePath", imagePath); }

        public void setShareType(int shareType) { map.put("shareType", shareType); }
    }
}
