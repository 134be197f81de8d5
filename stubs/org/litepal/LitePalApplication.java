// Stand-in for LitePal's LitePalApplication (not served by any registry): keeps the context the ORM opens its database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        // Gives null before onCreate has run, whereas LitePal throws instead.
        return sContext;
    }
}
