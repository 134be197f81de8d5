/*
 * Application class that inherits LitePal's startup unchanged and adds no setup of its own.
 */
package cn.briveto.fun.base;

import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
