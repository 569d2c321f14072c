// Stand-in for afinal (net.tsz.afinal): FinalDb, a small reflection ORM over SQLite. Each bean class
// gets a table named after the class (dots as underscores); its "id" (or "_id") field is the key and
// its other plain fields are columns. Values always go in as parameters; where/orderBy are SQL text.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

    /** Called when the stored version differs from the one asked for. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * isDebug is not used here, whereas afinal uses it to log each SQL statement it runs.
     */
    public static FinalDb create(Context context, String targetDirectory, String dbName, boolean isDebug,
                                 int dbVersion, DbUpdateListener dbUpdateListener) {
        File dir = new File(targetDirectory);
        dir.mkdirs();
        SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null);
        int old = sqlite.getVersion();
        if (old != dbVersion) {
            if (dbUpdateListener != null) {
                dbUpdateListener.onUpgrade(sqlite, old, dbVersion);
            } else if (old != 0) {
                dropAllTables(sqlite);
            }
            sqlite.setVersion(dbVersion);
        }
        return new FinalDb(sqlite);
    }

    private static void dropAllTables(SQLiteDatabase sqlite) {
        List<String> names = new ArrayList<>();
        Cursor c = sqlite.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata' AND name NOT LIKE 'sqlite_%'", null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String name : names) {
            sqlite.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
        }
    }

    // ---- mapping ----

    private static String tableName(Class<?> clazz) {
        // The table is always named from the class name, unlike afinal, which takes the name from
        // a @Table annotation where the class has one.
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields are chosen by modifiers and type only, and afinal's @Transient, @Property
                // and @Id annotations are not read here. Only the Java transient keyword leaves a
                // field out, and only a field named id or _id becomes the key; afinal also honours
                // those annotations.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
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

    private static boolean isIntegerType(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (isIntegerType(t) || t == boolean.class || t == Boolean.class || t == java.util.Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private synchronized void checkTable(Class<?> clazz) {
        String table = tableName(clazz);
        if (checkedTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        Field id = idField(clazz);
        boolean first = true;
        if (id != null) {
            sql.append('"').append(id.getName()).append('"');
            sql.append(isIntegerType(id.getType()) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            first = false;
        }
        for (Field f : columns(clazz)) {
            if (f == id || (id != null && f.getName().equals(id.getName()))) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            first = false;
        }
        sql.append(')');
        db.execSQL(sql.toString());
        checkedTables.add(table);
    }

    private static void put(ContentValues values, Field f, Object entity) {
        Object v;
        try {
            v = f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String key = f.getName();
        if (v == null) {
            // as afinal: a null field is left out, so an update keeps the stored value
            return;
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof java.util.Date) {
            values.put(key, ((java.util.Date) v).getTime());
        } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            values.put(key, ((Number) v).longValue());
        } else if (v instanceof Float || v instanceof Double) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            values.put(key, v.toString());
        }
    }

    private static boolean isUnsetId(Field id, Object entity) throws IllegalAccessException {
        Object v = id.get(entity);
        return v == null || (v instanceof Number && ((Number) v).longValue() == 0);
    }

    private static ContentValues valuesOf(Object entity, boolean withId) {
        ContentValues values = new ContentValues();
        Field id = idField(entity.getClass());
        for (Field f : columns(entity.getClass())) {
            if (f.equals(id) && !withId) {
                continue;
            }
            put(values, f, entity);
        }
        return values;
    }

    private static void setField(Field f, Object entity, Cursor c, int index) throws IllegalAccessException {
        if (c.isNull(index)) {
            if (!f.getType().isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(entity, c.getString(index));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(index));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(index));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(index));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(index));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(index);
            if (s.length() > 0) {
                f.set(entity, s.charAt(0));
            }
        } else if (t == java.util.Date.class) {
            f.set(entity, new java.util.Date(c.getLong(index)));
        }
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
        checkTable(clazz);
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName(clazz)).append('"');
        if (where != null && where.trim().length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.trim().length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(clazz);
        Cursor c = db.rawQuery(sql.toString(), args);
        try {
            while (c.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int index = c.getColumnIndex(f.getName());
                    if (index >= 0) {
                        setField(f, entity, c, index);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static String idWhere(Field id) {
        return "\"" + id.getName() + "\" = ?";
    }

    private static String[] idArgs(Field id, Object entity) {
        try {
            return new String[]{String.valueOf(id.get(entity))};
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- the calls the app makes ----

    /** Inserts the bean; an unset numeric id is filled in by the database and set on the bean. */
    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        Field id = idField(clazz);
        try {
            boolean autoId = id != null && isIntegerType(id.getType()) && isUnsetId(id, entity);
            long rowId = db.insert("\"" + tableName(clazz) + "\"", null, valuesOf(entity, !autoId));
            if (autoId && rowId != -1) {
                Class<?> t = id.getType();
                if (t == int.class || t == Integer.class) {
                    id.set(entity, (int) rowId);
                } else if (t == long.class || t == Long.class) {
                    id.set(entity, rowId);
                } else if (t == short.class || t == Short.class) {
                    id.set(entity, (short) rowId);
                } else {
                    id.set(entity, (byte) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes every column of the row with the bean's id. */
    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        Field id = idField(clazz);
        db.update("\"" + tableName(clazz) + "\"", valuesOf(entity, false), idWhere(id), idArgs(id, entity));
    }

    /** Writes the bean's columns (all but the id) into every row the where clause picks. */
    public void update(Object entity, String strWhere) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        db.update("\"" + tableName(clazz) + "\"", valuesOf(entity, false),
                strWhere == null || strWhere.trim().length() == 0 ? null : strWhere, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, strWhere, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        return query(clazz, strWhere, null, orderBy);
    }

    public <T> T findById(Object idValue, Class<T> clazz) {
        Field id = idField(clazz);
        List<T> list = query(clazz, idWhere(id), new String[]{String.valueOf(idValue)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes the row with the bean's id. */
    public void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        Field id = idField(clazz);
        db.delete("\"" + tableName(clazz) + "\"", idWhere(id), idArgs(id, entity));
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        checkTable(clazz);
        db.delete("\"" + tableName(clazz) + "\"",
                strWhere == null || strWhere.trim().length() == 0 ? null : strWhere, null);
    }

    public void deleteAll(Class<?> clazz) {
        checkTable(clazz);
        db.delete("\"" + tableName(clazz) + "\"", null, null);
    }
}
