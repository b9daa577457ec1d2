/*
 * Maps each Alarm to one row of a single SQLite table and back. Flags are stored as 0 or 1, the
 * time as epoch milliseconds, weekdays as comma-joined enum names and difficulty as its name. One
 * helper instance is held statically, and every query goes through db(), which needs the context
 * that init stored.
 */
package ru.branerio.dacha.alarm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import by.soldeto.lib.helper.cursor.CursorHelper;

import ru.branerio.dacha.alarm.Alarm;

/**
 * Static store of the alarms in their own SQLite file. Callers open it with init(Context) and
 * close it with deactivate() around each use; the methods are synchronized because the alarms
 * screen calls them from a worker thread and from UI listeners.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alarms.db";
    /**
     * onUpgrade does nothing, so raising this version leaves an existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "alarm";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ACTIVE = "alarm_active";
    private static final String COLUMN_TIME = "alarm_time";
    private static final String COLUMN_DAYS = "alarm_days";
    private static final String COLUMN_TONE = "alarm_tone";
    private static final String COLUMN_VIBRATE = "alarm_vibrate";
    private static final String COLUMN_DIFFICULTY = "alarm_difficulty";

    /**
     * Kept as the application context so the static field holds no activity; db() uses it whenever
     * it rebuilds the helper.
     */
    private static Context context;
    private static Database instance;

    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void init(Context context) {
        Database.context = context.getApplicationContext();
        // Opens the database right away, creating the file and running onCreate on first use.
        db();
    }

    public static synchronized void deactivate() {
        if (instance != null)
            instance.close();
        // With instance cleared, the next db() call builds a fresh helper and reopens the file.
        instance = null;
    }

    /**
     * Opens the store again where another thread's deactivate() closed it in between.
     */
    private static SQLiteDatabase db() {
        if (instance == null)
            instance = new Database(context);
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids start at 1 and are not reused after a delete, so an Alarm still
        // holding its default id 0 matches no row.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ACTIVE + " INTEGER NOT NULL, "
                + COLUMN_TIME + " INTEGER NOT NULL, "
                + COLUMN_DAYS + " TEXT NOT NULL, "
                + COLUMN_TONE + " TEXT, "
                + COLUMN_VIBRATE + " INTEGER NOT NULL, "
                + COLUMN_DIFFICULTY + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized long create(Alarm alarm) {
        // insert returns the new row id, or -1 on failure, and that value is stored on the alarm
        // either way.
        long id = db().insert(TABLE, null, values(alarm));
        alarm.setId((int) id);
        return id;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the alarm's id.
     */
    public static synchronized int update(Alarm alarm) {
        return db().update(TABLE, values(alarm), COLUMN_ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    public static synchronized int deleteEntry(Alarm alarm) {
        return db().delete(TABLE, COLUMN_ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    public static synchronized List<Alarm> getAll() {
        List<Alarm> alarms = new ArrayList<>();
        Cursor cursor = db().query(TABLE, null, null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext())
                alarms.add(fromCursor(cursor));
        } finally {
            // Closed in finally so that a row which fails to parse still releases the cursor.
            cursor.close();
        }
        return alarms;
    }

    private static ContentValues values(Alarm alarm) {
        // Days are joined in array order: MONDAY then FRIDAY give "MONDAY,FRIDAY", and no days
        // give an empty string, which the NOT NULL column accepts.
        StringBuilder days = new StringBuilder();
        for (Alarm.Day day : alarm.getDays()) {
            if (days.length() > 0)
                days.append(',');
            days.append(day.name());
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_ACTIVE, alarm.getAlarmActive() ? 1 : 0);
        // The full timestamp is kept, date included, though Alarm's scheduling reads only its hour
        // and minute.
        values.put(COLUMN_TIME, alarm.getAlarmTime().getTimeInMillis());
        values.put(COLUMN_DAYS, days.toString());
        values.put(COLUMN_TONE, alarm.getAlarmTonePath());
        values.put(COLUMN_VIBRATE, alarm.getVibrate() ? 1 : 0);
        values.put(COLUMN_DIFFICULTY, alarm.getDifficulty().name());
        return values;
    }

    private static Alarm fromCursor(Cursor c) {
        CursorHelper row = CursorHelper.create(c);
        Alarm alarm = new Alarm();
        alarm.setId(row.getInt(COLUMN_ID));
        alarm.setAlarmActive(row.getBoolean(COLUMN_ACTIVE));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(row.getLong(COLUMN_TIME));
        alarm.setAlarmTime(time);
        List<Alarm.Day> list = new ArrayList<>();
        // Splitting an empty string yields one empty piece, which the length check drops, so a row
        // with no days gives an empty array.
        for (String day : row.getString(COLUMN_DAYS).split(","))
            if (day.length() > 0)
                list.add(Alarm.Day.valueOf(day));
        alarm.setDays(list.toArray(new Alarm.Day[list.size()]));
        alarm.setAlarmTonePath(row.getString(COLUMN_TONE));
        alarm.setVibrate(row.getBoolean(COLUMN_VIBRATE));
        // valueOf throws IllegalArgumentException for a stored name that Difficulty does not
        // contain.
        alarm.setDifficulty(Alarm.Difficulty.valueOf(row.getString(COLUMN_DIFFICULTY)));
        return alarm;
    }
}
