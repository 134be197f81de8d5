/*
 * Logs with one fixed tag: plain messages at debug level, and messages with an exception at error
 * level.
 */
package cn.briveto.fun.util;

import android.util.Log;

public class Loger {

    private final String tag;

    public Loger(String tag) {
        this.tag = tag;
    }

    public void output(String msg) {
        Log.d(tag, msg);
    }

    public void output(String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
