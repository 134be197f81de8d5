/*
 * Toast helpers: text toasts from a string or a string resource, short by default, plus an
 * image-only toast built around an ImageView.
 */
package cn.briveto.fun.common;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        show(context, text, false);
    }

    public static void show(Context context, int resId) {
        // Resolves the resource first, so an unknown id throws before any toast is made.
        show(context, context.getString(resId), false);
    }

    public static void show(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** A toast showing only the given drawable. */
    public static void toastShow(Context context, int drawableRes, boolean isLong) {
        ImageView image = new ImageView(context);
        image.setImageResource(drawableRes);
        // A Toast made with the constructor has no view until setView, so the ImageView must be
        // set before show.
        Toast toast = new Toast(context);
        toast.setView(image);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
