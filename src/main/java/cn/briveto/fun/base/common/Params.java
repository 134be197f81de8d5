/*
 * Collects typed extras into a Bundle through chained put calls; putting the same key again
 * overwrites its earlier value.
 */
package cn.briveto.fun.base.common;

import android.os.Bundle;

/**
 * Extras for ActivityUtility.switchTo: each entry becomes a String, int or boolean extra.
 */
public class Params {

    private final Bundle extras = new Bundle();

    public static Params build() {
        return new Params();
    }

    public Params put(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Params put(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Params put(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /**
     * Returns the live Bundle, not a copy, so later put calls change it as well.
     */
    public Bundle toBundle() {
        return extras;
    }
}
