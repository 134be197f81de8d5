/*
 * Network helpers built on ConnectivityManager.
 */
package cn.briveto.fun.base.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FunNetWorkUtil {

    public enum NetType {
        WIFI, MOBILE, NONE
    }

    /**
     * False when there is no active network at all, and also when one exists but is not connected
     * yet.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
