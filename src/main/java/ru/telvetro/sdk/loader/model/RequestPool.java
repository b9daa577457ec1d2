/*
 * Stores request URLs with their timestamps in the SQLite "Requests" table and reads them back
 * after dropping records older than one day. The constructor opens one writable connection from
 * DatabaseHelper, and every method shares it until close(), so none of them may be called after
 * close(). selectActualRecords runs clearExpired first, so it returns only rows from the last 24
 * hours as Item objects. The id in each Item is the value delete expects.
 */
package ru.telvetro.sdk.loader.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.telvetro.sdk.loader.model.db.DatabaseHelper;

public class RequestPool {

    private static final String TABLE= "Requests";
    private static final String TIME= "time";
    private static final String URL= "url";
    private static final String ID= "_id";

    /**
     * 86,400,000 milliseconds, compared against the stored time values, so callers must pass epoch
     * milliseconds to add.
     */
    private static final int ONE_DAY = 1000 * 60 * 60 * 24;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public RequestPool(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    public void add(long timestamp, String url) {
        ContentValues values = new ContentValues();
        values.put(TIME,timestamp);
        values.put(URL,url);
        database.insert(TABLE, null, values);
        Log.d("RequestPool/events","event added "+url);
    }

    public void delete(int id) {
        // The int id is joined straight into the WHERE clause; a missing id deletes nothing.
        database.delete(TABLE, ID + "= " + id, null);
        Log.d("RequestPool/events","event deleted "+id);
    }

    public List<Item> selectActualRecords() {
        List<Item> result= new ArrayList<>();
        clearExpired();
        String[] columns = new String[] { ID, TIME, URL };
        // The distinct query has no filter or ORDER BY, so rows come back in whatever order SQLite
        // yields. Since _id is among the columns, no row is merged away.
        Cursor cursor = database.query(true,TABLE, columns, null, null, null, null, null,null);
        // An empty table gives a count of 0 and skips the loop; moveToFirst must run before the
        // do-while reads the first row.
        if (cursor != null && cursor.getCount()>0) {
            cursor.moveToFirst();
            do {
                int id= cursor.getInt(cursor.getColumnIndex(ID));
                long timestamp= cursor.getLong(cursor.getColumnIndex(TIME));
                String url=cursor.getString(cursor.getColumnIndex(URL));
                result.add(new Item(id,timestamp,url));
            } while (cursor.moveToNext());
        }
        if(cursor!=null) cursor.close();
        Log.d("RequestPool/events","selectActualRecords count "+result.size());

        return  result;
    }

    public void clearExpired() {
        long now=System.currentTimeMillis();
        long lastValidRecord = now-ONE_DAY;
        // With now = 100,000,000 the cutoff is 13,600,000: a row at 13,599,999 is deleted, and one
        // exactly at the cutoff is kept.
        database.delete(TABLE, TIME + "< " + lastValidRecord, null);

        Log.d("RequestPool/events","clearing expired items");
    }

    public static class Item {

        public int id;
        public long time;
        public String url;

        public Item(int id, long time, String url) {
            this.id = id;
            this.time = time;
            this.url = url;
        }
    }
}
