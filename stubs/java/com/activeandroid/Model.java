// Stand-in for ActiveAndroid's Model: an object kept as one row of its @Table, one column per @Column field, in SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored column types: long, int, double, boolean, String, and another Model (kept as its id).
 */
public abstract class Model {
    /**
     * The row id, null until saved or loaded. Transient so that Gson never sees it.
     */
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or replaces the row with this id once it has one. A referenced Model is
     * stored as its id, so it must be saved first.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        if (mId != null)
            values.put("Id", mId);
        for (Field field : columns(getClass())) {
            String name = field.getAnnotation(Column.class).name();
            Object value = get(field, this);
            if (value instanceof Model)
                value = ((Model) value).mId;
            if (value == null)
                values.putNull(name);
            else if (value instanceof Long)
                values.put(name, (Long) value);
            else if (value instanceof Integer)
                values.put(name, (Integer) value);
            else if (value instanceof Double)
                values.put(name, (Double) value);
            else if (value instanceof Boolean)
                values.put(name, (Boolean) value);
            else
                values.put(name, (String) value);
        }
        mId = ActiveAndroid.getDatabase().insertWithOnConflict(tableName(getClass()), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete() {
        ActiveAndroid.getDatabase().delete(tableName(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    /**
     * The rows of type's table matching where (all rows when where is null), in id order, at most
     * limit of them (no limit when null). Each arg is bound as a "?" parameter. Used by the query
     * classes.
     */
    public static <T extends Model> List<T> load(Class<T> type, String where, Object[] args, String limit) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++)
            params[i] = String.valueOf(args[i]);
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().query(tableName(type), null, where, params, null, null, "Id", limit);
        try {
            while (cursor.moveToNext()) {
                T row = newInstance(type);
                ((Model) row).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                    if (!cursor.isNull(index))
                        field.set(row, read(cursor, index, field.getType()));
                }
                rows.add(row);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == long.class)
            return cursor.getLong(index);
        if (type == int.class)
            return cursor.getInt(index);
        if (type == double.class)
            return cursor.getDouble(index);
        if (type == boolean.class)
            return cursor.getInt(index) != 0;
        if (type == String.class)
            return cursor.getString(index);
        List<Model> referenced = load((Class<Model>) type, "Id = ?", new Object[]{cursor.getLong(index)}, "1");
        return referenced.isEmpty() ? null : referenced.get(0);
    }

    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> fieldType = field.getType();
            sql.append(", ").append(field.getAnnotation(Column.class).name()).append(
                    fieldType == String.class ? " TEXT" : fieldType == double.class ? " REAL" : " INTEGER");
        }
        return sql.append(")").toString();
    }

    private static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * The @Column fields of type and its superclasses, made accessible.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
