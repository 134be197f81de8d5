/*
 * Static activity helpers. Every switchTo overload ends in either startActivity, which adds the
 * new-task flag for non-activity contexts, or startActivityForResult, and Params become extras
 * through toBundle. The remaining methods read screen, status-bar, build, Android ID and version
 * facts, show or hide the keyboard, broadcast a launcher shortcut request, and resolve a media Uri
 * to a path.
 */
package cn.briveto.fun.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.briveto.fun.base.common.Params;

public class ActivityUtility {

    /** Starts the intent; a context that is not an Activity starts it in a new task. */
    public static void switchTo(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Routing through the Context overload gives a service or application context the new-task
     * flag as well.
     */
    public static void switchTo(Context context, Class<?> target) {
        switchTo(context, new Intent(context, target));
    }

    public static void switchTo(Context context, Class<?> target, Params params) {
        switchTo(context, new Intent(context, target), params);
    }

    /**
     * The extras are merged into the caller's own intent before it is started.
     */
    public static void switchTo(Context context, Intent intent, Params params) {
        switchTo(context, intent.putExtras(params.toBundle()));
    }

    /**
     * The result comes back to this activity's onActivityResult with requestCode.
     */
    public static void switchTo(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void switchTo(Activity activity, Class<?> target, Params params, int requestCode) {
        switchTo(activity, new Intent(activity, target).putExtras(params.toBundle()), requestCode);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Activity activity) {
        return ImageUtils.getScreenSize(activity);
    }

    public static int getStatusBarHeight(Activity activity) {
        // The dimension is looked up by name at runtime. An identifier of 0 means there is no such
        // resource, so 0 pixels is returned instead of an exception.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }

    public static void closeSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of any view identifies the window whose keyboard is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT requests the keyboard rather than forcing it, so the system may not show
        // it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Asks the launcher for a home screen shortcut to this activity. */
    public static void createShortCut(Activity activity) {
        // The shortcut reopens the calling activity's own class, so call this from the activity
        // the shortcut should open.
        Intent launch = new Intent(activity, activity.getClass())
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The label and icon come from the application, not from the activity. The "duplicate"
        // extra set to false asks the launcher not to add a second copy.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon))
                .putExtra("duplicate", false);
        activity.sendBroadcast(shortcut);
    }

    public static String getHandSetInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDerviceIds(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty string, not null.
            return "";
        }
    }

    /** The file path behind a media Uri, else the Uri's own path. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String path = null;
        // Only the DATA column is read. When there is no cursor or no row, the Uri's own path is
        // returned.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }
}
