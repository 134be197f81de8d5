/*
 * Reads the CityRegion table of the bundled region database to fill province, city and county
 * pickers. Every public method follows the same path: it builds a DialogCityDBManager, calls
 * openDatabase (which copies the raw database file into place and opens it), takes the handle with
 * getDatabase, runs one query, then closes the cursor and the manager. The static fields dbm and
 * db hold the manager and handle of the latest call, and each call replaces them. Query errors are
 * caught and logged, so callers always get a list back, empty if the open or the query failed.
 */
package cn.briveto.fun.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briveto.fun.bean.DialogCityItem;
import cn.briveto.fun.util.Loger;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：DialogCityDB
 * 功能描述:地区数据操作类
 */
public class DialogCityDB {
    // 日志对象
    private static Loger log = new Loger(DialogCityDB.class.getSimpleName());

    private static DialogCityDBManager dbm;

    /**
     * The same SQLiteDatabase object the manager holds. It is null when openDatabase failed; in
     * that case rawQuery throws, the catch logs it, and the method returns an empty list.
     */
    private static SQLiteDatabase db;

    /**
     * 模块描述：获取所有省份信息 <br>
     */
    public static List<DialogCityItem> getAllProInfo(Context context) {
        dbm = new DialogCityDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        Cursor cursor = null;
        // Items keep the order in which SQLite returns the DISTINCT rows, since there is no ORDER
        // BY. For example, rows with provinces A, A, B give two items, A and B.
        List<DialogCityItem> preList = new ArrayList<DialogCityItem>();
        DialogCityItem myListItem;
        try {
            // 通过sql操作，返回查询列表
            String sql = "SELECT DISTINCT (province) FROM CityRegion";
            // DISTINCT关键字:去重-----CityRegion:表名
            cursor = db.rawQuery(sql, null);
            // Counts the rows actually read; it is logged next to cursor.getCount() so the two
            // numbers can be compared.
            int i = 0;
            log.output( "cursor:"+cursor.getCount());
            while (cursor.moveToNext()) {
                i++;
                String province = cursor.getString(cursor
                        .getColumnIndex("province"));
                // Only the name is set on province items.
                myListItem = new DialogCityItem();
                myListItem.setName(province);
                preList.add(myListItem);
            }
            log.output("i:" + i);
        } catch (Exception e) {
            // If the loop fails partway, the list still holds the items added before the
            // exception, and the method returns them.
            log.output("提取所有省份信息异常",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (db != null) {
            db.close();
        }
        dbm.closeDatabase();
        return preList;
    }

    /**
     * 模块描述：获取所有省份信息 <br>
     */
    public static List<String> getAllProInfoStr(Context context) {
        dbm = new DialogCityDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        Cursor cursor = null;
        // Runs the same query as getAllProInfo, but the province names go into the list as plain
        // strings.
        List<String> preList = new ArrayList<String>();
        try {
            // 通过sql操作，返回查询列表
            String sql = "SELECT DISTINCT (province) FROM CityRegion";
            // DISTINCT关键字:去重-----CityRegion:表名
            cursor = db.rawQuery(sql, null);
            int i = 0;
            log.output("cursor:" + cursor.getCount());
            while (cursor.moveToNext()) {
                i++;
                String province = cursor.getString(cursor
                        .getColumnIndex("province"));
                preList.add(province);
            }
            log.output("i:" + i);
        } catch (Exception e) {
            log.output("提取所有省份信息异常",e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only the manager is closed here, and that closes the same database object that db refers
        // to.
        dbm.closeDatabase();
        return preList;
    }

    /**
     * 模块描述：获取指定省份下所有城市市信息 <br>
     */
    public static List<DialogCityItem> getCityInfo(Context context, String pro) {
        dbm = new DialogCityDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        Cursor cursor = null;
        List<DialogCityItem> preList = new ArrayList<DialogCityItem>();
        DialogCityItem myListItem;
        try {
            // 通过sql操作，返回查询列表
            String sql = "select DISTINCT(city) from CityRegion where province = ?";
            // DISTINCT关键字:去重-----CityRegion:表名
            cursor = db.rawQuery(sql, new String[]{pro});
            while (cursor.moveToNext()) {
                String city = cursor.getString(cursor.getColumnIndex("city"));
                myListItem = new DialogCityItem();
                myListItem.setName(city);
                preList.add(myListItem);
            }
        } catch (Exception e) {
            log.output("提取指定省份信息异常，省份：" + pro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbm.closeDatabase();
        if (db != null) {
            db.close();
        }
        return preList;
    }

    /**
     * 模块描述：获取指定省份下所有城市信息 <br>
     */
    public static List<String> getCityInfoStr(Context context, String pro) {
        dbm = new DialogCityDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();

        List<String> preList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // 通过sql操作，返回查询列表
            String sql = "select DISTINCT(city) from CityRegion where province = ?";
            // DISTINCT关键字:去重-----CityRegion:表名
            cursor = db.rawQuery(sql, new String[]{pro});
            while (cursor.moveToNext()) {
                String city = cursor.getString(cursor.getColumnIndex("city"));
                preList.add(city);
            }
        } catch (Exception e) {
            log.output("提取指定省份信息异常，省份：" + pro, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbm.closeDatabase();
        if (db != null) {
            db.close();
        }
        return preList;
    }

    /**
     * 模块描述：获取指定城市市下所有区县级信息 <br>
     */
    // 获取省直辖县级别政区及区县地区
    public static List<DialogCityItem> getCountyInfo(Context context,
                                                     String pro, String city) {
        dbm = new DialogCityDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<DialogCityItem> preList = new ArrayList<DialogCityItem>();
        Cursor cursor = null;
        DialogCityItem myListItem;
        try {
            // 通过sql操作，返回查询列表
            String sql = "select code,area,desc from CityRegion where province = ? and city = ? ";
            cursor = db.rawQuery(sql, new String[]{pro, city});
            while (cursor.moveToNext()) {
                String area = cursor.getString(cursor.getColumnIndex("area"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                myListItem = new DialogCityItem();
                myListItem.setName(area);
                myListItem.setPcode(code);
                myListItem.setDesc(desc);
                preList.add(myListItem);
            }
            cursor.close();
        } catch (Exception e) {
            log.output("提取指定的县级信息异常，省份：" + pro + "  城市：" + city, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbm.closeDatabase();
        if (db != null) {
            db.close();
        }
        return preList;
    }

}
