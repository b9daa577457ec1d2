/*
 * Reads typed column values from an Android Cursor by column name, looking up the index with
 * getColumnIndex on every call. The static methods take the cursor as an argument. An instance,
 * obtainable only through create, holds one cursor and runs the same lookups against it. Every
 * read comes from the cursor's current row, so the caller must move the cursor onto a row first.
 * Nothing here closes the cursor.
 */
package by.soldeto.lib.helper.cursor;

import android.database.Cursor;

public class CursorHelper {

    Cursor cursor;

    private CursorHelper(Cursor cursor) {

        this.cursor = cursor;

    }

    public static CursorHelper create(Cursor cursor) {

        return new CursorHelper(cursor);

    }

    public static String getString(Cursor cursor, String param) {

        int columnIndex = cursor.getColumnIndex(param);

        return cursor.getString(columnIndex);

    }

    public static Integer getInt(Cursor cursor, String param) {

        int columnIndex = cursor.getColumnIndex(param);

        return cursor.getInt(columnIndex);

    }

    public static long getLong(Cursor cursor, String param) {

        int columnIndex = cursor.getColumnIndex(param);

        return cursor.getLong(columnIndex);

    }

    public static Double getDouble(Cursor cursor, String param) {

        int columnIndex = cursor.getColumnIndex(param);

        return cursor.getDouble(columnIndex);

    }

    public static Boolean getBoolean(Cursor cursor, String param) {

        int columnIndex = cursor.getColumnIndex(param);

        // Any nonzero integer counts as true, so 1 or 2 give true and 0 gives false.
        return cursor.getInt(columnIndex) != 0;

    }

    public String getString(String param) {

        return getString(cursor, param);

    }

    public Integer getInt(String param) {

        return getInt(cursor, param);

    }

    public Double getDouble(String param) {

        int columnIndex = cursor.getColumnIndex(param);

        return cursor.getDouble(columnIndex);

    }

    public Boolean getBoolean(String param) {

        return getBoolean(cursor, param);

    }

    public long getLong(String param) {

        int columnIndex = cursor.getColumnIndex(param);

        return cursor.getLong(columnIndex);

    }

}
