// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: entities kept in Android's SQLite.
// An entity's table holds its simple public fields (numbers, booleans, strings); "id" is the generated key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private SQLiteDatabase db;

    private DbUtils() {
    }

    public static DbUtils create(Context context, String dbName, int version, final DbUpgradeListener listener) {
        final DbUtils utils = new DbUtils();
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase d) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                utils.db = d;
                if (listener != null) {
                    listener.onUpgrade(utils, oldVersion, newVersion);
                }
            }
        };
        utils.db = helper.getWritableDatabase();
        return utils;
    }

    public void dropDb() throws DbException {
        try {
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
            List<String> tables = new ArrayList<String>();
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
            c.close();
            for (String t : tables) {
                db.execSQL("DROP TABLE IF EXISTS \"" + t + "\"");
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** null while the entity's table doesn't exist */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        if (!tableExists(type)) {
            return null;
        }
        try {
            Cursor c = db.query(table(type), null, selector.getWhere(), selector.getArgs(), null, null, null);
            List<T> result = new ArrayList<T>();
            while (c.moveToNext()) {
                T entity = type.newInstance();
                for (Field f : columns(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                result.add(entity);
            }
            c.close();
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        if (tableExists(entity.getClass())) {
            try {
                db.delete(table(entity.getClass()), "id = ?", new String[] {String.valueOf(idField(entity.getClass()).getLong(entity))});
            } catch (Exception e) {
                throw new DbException(e);
            }
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Field id = idField(entity.getClass());
            if (id.getLong(entity) == 0) {
                saveBindingId(entity);
            } else {
                createTable(entity.getClass());
                db.insertWithOnConflict(table(entity.getClass()), null, values(entity, true), SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        for (Object e : entities) {
            saveOrUpdate(e);
        }
    }

    /** inserts the entity and writes the generated key into its id */
    public boolean saveBindingId(Object entity) throws DbException {
        try {
            createTable(entity.getClass());
            long rowId = db.insert(table(entity.getClass()), null, values(entity, false));
            if (rowId < 0) {
                return false;
            }
            idField(entity.getClass()).setLong(entity, rowId);
            return true;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private boolean tableExists(Class<?> type) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] {table(type)});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private void createTable(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            if (!f.getName().equals("id")) {
                Class<?> t = f.getType();
                sql.append(", \"").append(f.getName()).append("\" ").append(t == String.class ? "TEXT"
                        : t == double.class || t == Double.class || t == float.class || t == Float.class ? "REAL" : "INTEGER");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    /**
     * Only public fields, inherited ones included, become columns here; xUtils also maps fields of
     * other access.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && isSimple(f.getType())) {
                fields.add(f);
            }
        }
        return fields;
    }

    private static boolean isSimple(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Boolean.class
                || t == Double.class || t == Float.class || t == Short.class;
    }

    private static Field idField(Class<?> type) throws NoSuchFieldException {
        return type.getField("id");
    }

    private static ContentValues values(Object entity, boolean withId) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            if (f.getName().equals("id") && !withId) {
                continue;
            }
            Object v = f.get(entity);
            if (v == null) {
                cv.putNull(f.getName());
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(f.getName(), ((Number) v).longValue());
            } else {
                cv.put(f.getName(), v.toString());
            }
        }
        return cv;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return t.isPrimitive() ? (t == boolean.class ? Boolean.FALSE : defaultNumber(t)) : null;
        }
        if (t == String.class) {
            return c.getString(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }

    private static Object defaultNumber(Class<?> t) {
        if (t == int.class) {
            return 0;
        } else if (t == long.class) {
            return 0L;
        } else if (t == short.class) {
            return (short) 0;
        } else if (t == float.class) {
            return 0f;
        }
        return 0d;
    }
}
