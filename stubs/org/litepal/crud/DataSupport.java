// Stand-in for LitePal's DataSupport (not served by any registry): a small working ORM on Android's SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;
import org.litepal.util.BaseUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DataSupport {
    private long baseObjId;

    /**
     * Every value is put as its toString text; LitePal puts each field with its own column type.
     */
    public boolean save() {
        Class<?> c = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(c)) {
                Object v = f.get(this);
                if (v == null) values.putNull(column(f)); else values.put(column(f), v.toString());
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        if (baseObjId > 0) {
            return open(c).update(table(c), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        baseObjId = open(c).insert(table(c), null, values);
        return baseObjId > 0;
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int rows = open(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /**
     * Saves one object at a time with no transaction, whereas LitePal's saveAll runs in a single
     * transaction.
     */
    public static void saveAll(Collection<? extends DataSupport> collection) {
        for (DataSupport d : collection) d.save();
    }

    public static int count(Class<?> c) {
        return new ClusterQuery().count(c);
    }

    public static <T> List<T> findAll(Class<T> c) {
        return new ClusterQuery().find(c);
    }

    public static int deleteAll(Class<?> c, String... conditions) {
        return open(c).delete(table(c), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> c, ContentValues values, String... conditions) {
        return open(c).update(table(c), values, clause(conditions), args(conditions));
    }

    public static ClusterQuery select(String... columns) {
        ClusterQuery q = new ClusterQuery();
        q.columns = columns;
        return q;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static class ClusterQuery {
        String[] columns, conditions;
        String orderBy, limit;

        public ClusterQuery where(String... conditions) {
            this.conditions = conditions;
            return this;
        }

        public ClusterQuery order(String column) {
            orderBy = column;
            return this;
        }

        public ClusterQuery limit(int value) {
            limit = String.valueOf(value);
            return this;
        }

        public int count(Class<?> c) {
            Cursor cursor = open(c).query(table(c), new String[]{"count(*)"}, clause(conditions), args(conditions), null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }

        public <T> List<T> find(Class<T> c) {
            Cursor cursor = open(c).query(table(c), columns, clause(conditions), args(conditions), null, null, orderBy, limit);
            List<T> list = new ArrayList<T>();
            try {
                while (cursor.moveToNext()) {
                    T o = c.getDeclaredConstructor().newInstance();
                    int id = cursor.getColumnIndex("id");
                    if (id >= 0) ((DataSupport) o).baseObjId = cursor.getLong(id);
                    for (Field f : fields(c)) {
                        int i = cursor.getColumnIndex(column(f));
                        if (i < 0) continue;
                        Class<?> t = f.getType();
                        // Only int, long and String fields are read back here; LitePal also fills
                        // boolean, float, double, Date and its other supported types.
                        if (t == int.class) f.setInt(o, cursor.getInt(i));
                        else if (t == long.class) f.setLong(o, cursor.getLong(i));
                        else f.set(o, cursor.getString(i));
                    }
                    list.add(o);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    /**
     * Tables are made on first use from the class's own fields, with only text or integer columns;
     * LitePal builds them from the classes listed in its litepal.xml.
     */
    private static SQLiteDatabase open(Class<?> c) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table(c))
                .append(" (id integer primary key autoincrement");
        for (Field f : fields(c)) {
            sql.append(", ").append(column(f)).append(f.getType() == String.class ? " text" : " integer");
        }
        SQLiteDatabase db = Connector.getDatabase();
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static String table(Class<?> c) {
        return BaseUtility.changeCase(c.getSimpleName());
    }

    private static String column(Field f) {
        return BaseUtility.changeCase(f.getName());
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (; c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
