// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils, a small reflection ORM over the app's
// "xUtils.db" SQLite file. A bean's table is its @Table name (else the class name, dots as
// underscores); its "id" (or "_id") field is the key; plain fields not marked @Transient are columns.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens a new handle on every call, whereas xUtils keeps one DbUtils per database name and
     * hands back the same instance.
     */
    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    public void close() {
        db.close();
    }

    // ---- mapping ----

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            return table.name();
        }
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    private static boolean isInteger(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class;
    }

    /**
     * Fields of any other type, such as Date, char or byte[], get no column and are skipped by
     * columns(), whereas xUtils maps them through its column converters.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (isInteger(t) || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : columns(clazz)) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        return null;
    }

    private void createTableIfNotExist(Class<?> clazz) {
        Field id = idField(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(clazz)).append("\" (");
        boolean first = true;
        if (id != null) {
            sql.append('"').append(id.getName()).append('"')
                    .append(isInteger(id.getType()) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            first = false;
        }
        for (Field f : columns(clazz)) {
            if (f.equals(id)) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            first = false;
        }
        db.execSQL(sql.append(')').toString());
    }

    private static ContentValues valuesOf(Object entity, boolean withId) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        Field id = idField(entity.getClass());
        for (Field f : columns(entity.getClass())) {
            if (f.equals(id) && !withId) {
                continue;
            }
            Object v = f.get(entity);
            // quoted: SQLiteDatabase writes the keys into INSERT/UPDATE as given (a column may be "update")
            String key = '"' + f.getName() + '"';
            if (v == null) {
                values.putNull(key);
            } else if (v instanceof Boolean) {
                values.put(key, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(key, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(key, ((Number) v).longValue());
            } else {
                values.put(key, v.toString());
            }
        }
        return values;
    }

    private static void read(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
        if (c.isNull(i)) {
            if (!f.getType().isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else {
            f.set(entity, c.getDouble(i));
        }
    }

    private void insert(Object entity) throws IllegalAccessException {
        Class<?> clazz = entity.getClass();
        Field id = idField(clazz);
        boolean autoId = false;
        if (id != null && isInteger(id.getType())) {
            Object v = id.get(entity);
            autoId = v == null || ((Number) v).longValue() == 0;
        }
        long rowId = db.insertOrThrow("\"" + tableName(clazz) + "\"", null, valuesOf(entity, !autoId));
        // The generated row id is written back into an int or long id field; xUtils' saveAll does
        // not set the id, only its saveBindingId does.
        if (autoId) {
            Class<?> t = id.getType();
            if (t == int.class || t == Integer.class) {
                id.set(entity, (int) rowId);
            } else if (t == long.class || t == Long.class) {
                id.set(entity, rowId);
            }
        }
    }

    private void updateRow(Object entity) throws IllegalAccessException {
        Class<?> clazz = entity.getClass();
        Field id = idField(clazz);
        db.update("\"" + tableName(clazz) + "\"", valuesOf(entity, false),
                "\"" + id.getName() + "\" = ?", new String[]{String.valueOf(id.get(entity))});
    }

    // ---- the calls the app makes ----

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        try {
            Class<T> clazz = (Class<T>) selector.getEntityType();
            // A missing table is created and the result is an empty list, whereas xUtils' findAll
            // answers null when the table does not exist yet.
            createTableIfNotExist(clazz);
            StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName(clazz)).append('"');
            if (selector.getWhere() != null) {
                sql.append(" WHERE ").append(selector.getWhere());
            }
            if (selector.getOrderBy() != null) {
                sql.append(" ORDER BY \"").append(selector.getOrderBy()).append('"');
            }
            List<T> list = new ArrayList<>();
            List<Field> fields = columns(clazz);
            Cursor c = db.rawQuery(sql.toString(), selector.getArgs());
            try {
                while (c.moveToNext()) {
                    T entity = clazz.getDeclaredConstructor().newInstance();
                    for (Field f : fields) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0) {
                            read(f, entity, c, i);
                        }
                    }
                    list.add(entity);
                }
            } finally {
                c.close();
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            try {
                createTableIfNotExist(entities.get(0).getClass());
                for (Object entity : entities) {
                    insert(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            updateRow(entity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void updateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            try {
                createTableIfNotExist(entities.get(0).getClass());
                for (Object entity : entities) {
                    updateRow(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
