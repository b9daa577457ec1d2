package ru.telvetro.sdk.loader.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own database: the Requests table of tracking URLs waiting to be sent, each with the
 * epoch milliseconds it was queued at.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "telvetro_sdk.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_REQUESTS = "CREATE TABLE Requests ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "time INTEGER, "
            + "url TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_REQUESTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Requests");
        onCreate(db);
    }
}
