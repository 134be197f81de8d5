// Stand-in for JPush (not served by any registry): no push service; it only records whether push is stopped,
// and setting an alias answers success. The action and extra names are this stand-in's own.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "push.standin.registered";
    public static final String ACTION_NOTIFICATION_OPENED = "push.standin.opened";
    public static final String EXTRA_REGISTRATION_ID = "push.standin.registration";
    public static final String EXTRA_ALERT = "push.standin.alert";
    public static final String EXTRA_EXTRA = "push.standin.extra";
    public static final String EXTRA_NOTIFICATION_ID = "push.standin.notification";
    public static final String EXTRA_CONNECTION_CHANGE = "push.standin.connection";

    /** Whether push is stopped: stopPush sets it, resumePush clears it. */
    public static boolean stopped;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Always answers code 0 on the main thread without contacting any server, unlike JPush, which
     * reports the server's result and may answer a non-zero error code.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
