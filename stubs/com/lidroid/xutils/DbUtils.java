// Stands for xUtils 2's DbUtils (com.lidroid.xutils, not served): an entity store over the app's SQLite database.
// A table per class (@Table name, else the class name with '.' -> '_'), a column per non-static, non-transient field
// of a plain type (@Column renames; @Id, or a field named id/_id, is the key, autoincrement for int/long; @NotNull).
// Date is stored as epoch millis, boolean as 1/0. Every value goes in as a bound parameter.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps entities in the app's SQLite database by reflection: fields() picks the stored fields of a
 * class with the key first, and the table, insert, update, delete and select statements are built
 * from that list with the values passed as bound arguments, run through exec for writes and
 * rawQuery for reads.
 */
public class DbUtils {
    private static final HashMap<String, DbUtils> daoMap = new HashMap<>();
    /**
     * Fields of a type outside this list, such as byte[], short or char, are skipped silently and
     * get no column in this stub, while xUtils 2 also converts those types to columns.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, int.class, Integer.class, long.class,
            Long.class, boolean.class, Boolean.class, Date.class, float.class, Float.class, double.class, Double.class);

    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dao = daoMap.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            daoMap.put(path, dao);
        }
        return dao;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(entityType)).append("\" (");
        List<Field> fields = fields(entityType);
        for (Field f : fields) {
            if (f != fields.get(0)) sql.append(", ");
            sql.append('"').append(column(f)).append("\" ");
            sql.append(f.getType() == String.class ? "TEXT" : isReal(f) ? "REAL" : "INTEGER");
            if (f == fields.get(0)) sql.append(isAutoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            if (f.isAnnotationPresent(NotNull.class)) sql.append(" NOT NULL");
        }
        exec(sql.append(')').toString(), new Object[0]);
    }

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        List<Field> fields = fields(entity.getClass());
        for (Field f : fields) {
            if (f == fields.get(0) && isAutoIncrement(f)) continue;
            if (args.size() > 0) { cols.append(", "); marks.append(", "); }
            cols.append('"').append(column(f)).append('"');
            marks.append('?');
            args.add(value(f, entity));
        }
        exec("INSERT INTO \"" + table(entity.getClass()) + "\" (" + cols + ") VALUES (" + marks + ")", args.toArray());
    }

    /**
     * Each entity is saved on its own, so with transactions allowed every row gets a separate
     * transaction and a failure leaves the earlier rows stored; xUtils 2 runs the whole list
     * inside one transaction.
     */
    public void saveAll(List<?> entities) throws DbException {
        for (Object entity : entities) save(entity);
    }

    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) return;
        Field id = idField(entity.getClass());
        List<String> names = Arrays.asList(updateColumnNames);
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field f : fields(entity.getClass())) {
            if (f == id || (names.size() > 0 && !names.contains(column(f)))) continue;
            if (args.size() > 0) sets.append(", ");
            sets.append('"').append(column(f)).append("\" = ?");
            args.add(value(f, entity));
        }
        args.add(value(id, entity));
        exec("UPDATE \"" + table(entity.getClass()) + "\" SET " + sets + " WHERE \"" + column(id) + "\" = ?", args.toArray());
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) return;
        exec("DELETE FROM \"" + table(entityType) + "\" WHERE " + whereBuilder, whereBuilder.getArgs());
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) return;
        exec("DELETE FROM \"" + table(entityType) + "\"", new Object[0]);
    }

    public long count(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) return 0;
        try (Cursor c = rawQuery("SELECT COUNT(*) FROM \"" + table(entityType) + "\"", null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) return null;
        WhereBuilder where = selector.getWhereBuilder();
        String sql = "SELECT * FROM \"" + table(type) + "\"" + (where == null ? "" : " WHERE " + where) + limit;
        List<T> result = new ArrayList<>();
        try (Cursor c = rawQuery(sql, where == null ? null : where.getArgs())) {
            while (c.moveToNext()) {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(column(f));
                    if (i >= 0 && !c.isNull(i)) f.set(entity, read(c, i, f.getType()));
                }
                result.add((T) entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private boolean tableIsExist(Class<?> entityType) throws DbException {
        try (Cursor c = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table(entityType)})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    private Cursor rawQuery(String sql, String[] args) throws DbException {
        if (debug) Log.d("DbUtils", sql);
        try {
            return database.rawQuery(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        if (debug) Log.d("DbUtils", sql);
        boolean transaction = allowTransaction;
        try {
            if (transaction) database.beginTransaction();
            try {
                database.execSQL(sql, args);
                if (transaction) database.setTransactionSuccessful();
            } finally {
                if (transaction) database.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static String table(Class<?> entityType) {
        Table t = entityType.getAnnotation(Table.class);
        return t != null ? t.name() : entityType.getName().replace('.', '_');
    }

    private static String column(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.column() : f.getName();
    }

    /** The stored fields, the key first. */
    private static List<Field> fields(Class<?> entityType) {
        List<Field> list = new ArrayList<>();
        Field id = null;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || !TYPES.contains(f.getType())) continue;
                f.setAccessible(true);
                list.add(f);
                boolean named = f.getName().equals("id") || f.getName().equals("_id");
                if (f.isAnnotationPresent(Id.class) || (id == null && named)) id = f;
            }
        }
        if (id == null) throw new RuntimeException("field 'id' not found");
        list.remove(id);
        list.add(0, id);
        return list;
    }

    private static Field idField(Class<?> entityType) {
        return fields(entityType).get(0);
    }

    private static boolean isAutoIncrement(Field f) {
        Class<?> t = f.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static boolean isReal(Field f) {
        Class<?> t = f.getType();
        return t == float.class || t == Float.class || t == double.class || t == Double.class;
    }

    private static Object value(Field f, Object entity) throws DbException {
        try {
            Object v = f.get(entity);
            return v instanceof Date ? ((Date) v).getTime() : v;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) == 1;
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }
}
