/*
 * Prepares the bundled region database and hands out an open SQLiteDatabase for it. openDatabase()
 * resolves the app's database path for xxt.db, copies the raw resource R.raw.xxt over that file,
 * then opens the copy. getDatabase() returns the handle and closeDatabase() closes it, and
 * DialogCityDB calls them in that order on a fresh manager each time.
 */
package cn.briveto.fun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import cn.briveto.fun.R;
import cn.briveto.fun.util.Loger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类名称：DialogCityDBManager
 * 功能描述:初始化数据库
 */
public class DialogCityDBManager {
    // 包名，即程序名字
    public static final String PACKAGE_NAME = "cn.briveto.fun";
    // 存放数据库路径
    public static final String DB_PATH = "/data" + Environment.getDataDirectory()
            .getAbsolutePath() + "/" + PACKAGE_NAME + "/databases";
    // 数据库名称
    public static final String DB_NAME = "xxt.db";
    /**
     * Chunk size in bytes for copying the raw resource into the database file.
     */
    private final int BUFFER_SIZE = 1024;
    private SQLiteDatabase database;

    private Context context;

    private File file = null;

    private Loger log = new Loger("[" + this.getClass().getSimpleName() + "]");

    // 构造函数

    public DialogCityDBManager(Context context) {
        this.context = context;
    }

    // DB_PATH + "/" + DB_NAME=/data/data/包名/databases/xxt.db
    // 打开数据库
    public void openDatabase() {
        // The target path comes from context.getDatabasePath. DB_PATH is only written to the log.
        this.database = this.openDatabase(context.getDatabasePath(DB_NAME).getPath());
    }

    // 返回数据库数据，用于数据库查询等操作
    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    // 从raw资源复制数据库文件后打开数据库
    private SQLiteDatabase openDatabase(String dbfile) {
        SQLiteDatabase database = null;
        try {
            log.output("路径：" + DB_PATH);
            Log.e("cc", "open and return");
            // mkdir creates only the last directory level. If higher parents are absent, the
            // FileOutputStream below throws FileNotFoundException, and openDatabase returns null.
            File dirFile = new File(dbfile).getParentFile();
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            file = new File(dbfile);
            if (!file.exists()) {// 文件不存在则创建
                file.createNewFile();
            }
            Log.e("cc", "file");

            InputStream is = context.getResources().openRawResource(
                    R.raw.xxt);

            if (is == null) {
                Log.e("cc", "is null");
            }
            // FileOutputStream truncates the existing file, so every open replaces any earlier
            // copy, including changes made to it, with the resource contents.
            FileOutputStream fos = new FileOutputStream(dbfile);
            if (fos != null) {
                Log.e("cc", "fos null");
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop. Each chunk of count bytes is
            // written exactly as read.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                fos.flush();
            }
            fos.close();
            is.close();

            this.database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            return this.database;
        } catch (FileNotFoundException e) {
            Log.e("cc", "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("cc", "IO exception");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("cc", "exception " + e.toString());
        }
        // This line is reached only after an exception. The local variable is still null here, so
        // the public openDatabase stores null and getDatabase returns null.
        return database;
    }

    // 关闭数据库
    public void closeDatabase() {
        Log.e("cc", "closeDatabase()");
        // The null check lets closeDatabase run after a failed open without throwing.
        if (this.database != null) {
            this.database.close();
        }
    }

}
