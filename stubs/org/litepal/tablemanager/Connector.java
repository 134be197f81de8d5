// Stand-in for LitePal's Connector (not served by any registry): the one database "fun.db" of the application context.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

public class Connector {
    private static SQLiteDatabase db;
    private static Context owner;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (db == null || owner != context || !db.isOpen()) {
            // Fixed name and no table creation, unlike LitePal, which follows litepal.xml.
            db = context.openOrCreateDatabase("fun.db", Context.MODE_PRIVATE, null);
            owner = context;
        }
        return db;
    }
}
