/*
 * Shared UI helpers: click debouncing, leaving the app through the splash screen, checking whether
 * a service is running, pairing a text field with a clear button, and locating reply markers in
 * comment text. All three isFastDoubleClick overloads share the static lastClickTime and
 * lastClickViewId. A click accepted by one overload therefore moves the window seen by the others,
 * and view ids and menu item ids are compared in the same field. preventClick works with the View
 * overloads by storing a deadline tag on the view, which those overloads check first.
 */
package cn.briveto.fun.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.briveto.fun.ui.SplashActivity;

import java.util.List;

public class CommonUtils {

    private static String TAG = "CommonUtils";

    /**
     * Holds the time of the last accepted click in milliseconds. It starts at 0, so the first
     * click is always accepted unless its view carries a blocking tag.
     */
    private static long lastClickTime;
    private static int lastClickViewId;

    //View tag key holding the timestamp until which clicks are blocked
    private static final int KEY_PREVENT_TS = -20000;

    /**
     * 判断点击事件是否有效
     * @param v 点击对象
     */
    public static boolean isFastDoubleClick(View v) {
        long time = System.currentTimeMillis();
        // A Long tag later than now means preventClick has blocked this view. This check runs
        // before the timing rules and leaves the last-click state unchanged.
        if (null != v.getTag(KEY_PREVENT_TS)
                && v.getTag(KEY_PREVENT_TS) instanceof Long
                && (Long) (v.getTag(KEY_PREVENT_TS)) > time) {
            Log.d(TAG, "Click prevented before " + v.getTag(KEY_PREVENT_TS));
            return true;
        }
        long timeD = time - lastClickTime;
        // A repeat on the same view within 500 ms is rejected, and any click within 300 ms of the
        // last accepted one is rejected whatever the view. For example, with the last accept at
        // 1000, a different view at 1350 passes while the same view at 1350 is rejected.
        if (lastClickViewId == v.getId() && timeD < 500) {
            Log.d(TAG, "isFastDoubleClick:same view");
            return true;
        } else if (timeD < 300) {
            Log.d(TAG, "isFastDoubleClick:not same view");
            return true;
        } else {
            // Only accepted clicks update the shared state, so rejected taps do not extend the
            // window.
            lastClickViewId = v.getId();
            lastClickTime = time;
            return false;
        }
    }

    /**
     * 判断点击事件是否有效
     * @param v 点击对象
     * @param interval 时间间隔
     */
    public static boolean isFastDoubleClick(View v,long interval) {
        long time = System.currentTimeMillis();
        if (null != v.getTag(KEY_PREVENT_TS)
                && v.getTag(KEY_PREVENT_TS) instanceof Long
                && (Long) (v.getTag(KEY_PREVENT_TS)) > time) {
            Log.d(TAG, "Click prevented before " + v.getTag(KEY_PREVENT_TS));
            return true;
        }
        long timeD = time - lastClickTime;
        // Applies the same rule with a caller-chosen window: interval for the same view and half
        // of it, by integer division, for any view. For example, an interval of 1000 rejects
        // another view clicked within 500 ms.
        if (lastClickViewId == v.getId() && timeD < interval) {
            Log.d(TAG, "isFastDoubleClick:same view");
            return true;
        } else if (timeD < interval/2) {
            Log.d(TAG, "isFastDoubleClick:not same view");
            return true;
        } else {
            lastClickViewId = v.getId();
            lastClickTime = time;
            return false;
        }
    }

    /**
     * 判断点击事件是否有效
     * @param item 菜单项
     */
    public static boolean isFastDoubleClick(MenuItem item) {
        int itemId = item.getItemId();

        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Menu items use a 500 ms window for every item, so both branches reject the same cases
        // and differ only in their log message.
        if (lastClickViewId == itemId && timeD < 500) {
            Log.d(TAG, "isFastDoubleClick:same view");
            return true;
        } else if (timeD < 500) {
            Log.d(TAG, "isFastDoubleClick:not same view");
            return true;
        } else {
            lastClickViewId = itemId;
            Log.d(TAG, "isFastDoubleClick: return false : itemId " + itemId);
            lastClickTime = time;
            return false;
        }
    }

    public static void preventClick(View view, long interval) {
        // Stores the deadline as a Long to match the instanceof check in the View overloads. A
        // later call replaces the earlier deadline.
        view.setTag(KEY_PREVENT_TS, System.currentTimeMillis() + interval);
    }

    /**
     * 退出应用
     */
    public static void exitApp(Activity activity) {
        // Starts the splash screen with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task
        // the activities above it are cleared. The caller then finishes.
        Intent intent = new Intent();
        intent.setClass(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 服务状态
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE entries so that no running service is left out. It then
        // compares fully qualified class names and stops at the first match.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 绑定EditText和清除按钮
     */
    public static void connectEditTextAndClearButton(final EditText editText, final View clearBtn) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows whenever the text is non-empty. INVISIBLE keeps the
                // button's layout space, so the field does not shift when it hides.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then hides the button.
                editText.setText("");
            }
        });
        // Sets the initial visibility, because the watcher reacts only to later edits.
        if (editText.getText().length() == 0) {
            clearBtn.setVisibility(View.INVISIBLE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
        }
    }

    public static int repleyFirstIndex(String str) {
        // Returns the position of the first reply marker only when it sits at index 0 or 1. Any
        // later position gives -1, as does a missing marker.
        int index = str.indexOf("回复");
        if (index > 1) {
            return -1;
        }
        return index;
    }

    public static int repleyLastIndex(String str) {
        // Returns the index just past the first colon, so "ab:cd" gives 3. Returns -1 when there
        // is no colon.
        if (str.contains(":")) {
            int index = str.indexOf(":");
            return ++index;
        } else {
            return -1;
        }
    }
}
