package ru.branerio.dacha.db.entity;

import android.database.Cursor;

import by.soldeto.lib.helper.cursor.CursorHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "NEWS")
public class NewsModel {

    public static final String ANNOUNCE = "ANNOUNCE";
    public static final String CREATED = "CREATED";
    public static final String DATE = "DATE";
    public static final String HEADER = "HEADER";
    public static final String ID = "ID";
    public static final String LINK = "LINK";
    public static final String PHOTO = "PHOTO";
    public static final String TEXT = "TEXT";
    public static final String VIEWS = "VIEWS";

    @DatabaseField(columnName = ANNOUNCE)
    public String announce;

    @DatabaseField(columnName = CREATED)
    public long created;

    @DatabaseField(columnName = DATE)
    public String date;

    @DatabaseField(columnName = HEADER)
    public String header;

    /**
     * Local key that ORMLite generates on insert. fromJson leaves it 0, so a parsed item gets its
     * id only when it is saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public int id;

    @DatabaseField(columnName = LINK)
    public String link;

    /**
     * Item number taken from the JSON ID key, stored in the ID column. It is kept apart from the
     * local _id key.
     */
    @DatabaseField(columnName = ID)
    public int newsId;

    @DatabaseField(columnName = PHOTO)
    public String photo;

    @DatabaseField(columnName = TEXT)
    public String text;

    @DatabaseField(columnName = VIEWS)
    public String views;

    /**
     * Reads each column of the cursor's current row by name, so the cursor must already be
     * positioned on a row.
     */
    public static NewsModel fromCursor(Cursor cursor) {
        CursorHelper cursorHelper = CursorHelper.create(cursor);
        NewsModel newsModel = new NewsModel();
        newsModel.id = cursorHelper.getInt("_id");
        newsModel.newsId = cursorHelper.getInt(ID);
        newsModel.date = cursorHelper.getString(DATE);
        newsModel.photo = cursorHelper.getString(PHOTO);
        newsModel.text = cursorHelper.getString(TEXT);
        newsModel.views = cursorHelper.getString(VIEWS);
        newsModel.header = cursorHelper.getString(HEADER);
        newsModel.announce = cursorHelper.getString(ANNOUNCE);
        newsModel.link = cursorHelper.getString(LINK);
        newsModel.created = cursorHelper.getLong(CREATED);
        return newsModel;
    }

    public static NewsModel fromJson(JSONObject json) throws JSONException {
        NewsModel newsModel = new NewsModel();
        if (!json.isNull(ID)) {
            newsModel.newsId = json.getInt(ID);
        }
        if (!json.isNull(DATE)) {
            newsModel.date = json.getString(DATE);
        }
        if (!json.isNull(TEXT)) {
            newsModel.text = json.getString(TEXT);
        }
        if (!json.isNull(PHOTO)) {
            newsModel.photo = json.getString(PHOTO);
        }
        if (!json.isNull(VIEWS)) {
            newsModel.views = json.getString(VIEWS);
        }
        if (!json.isNull(HEADER)) {
            newsModel.header = json.getString(HEADER);
        }
        if (!json.isNull(ANNOUNCE)) {
            newsModel.announce = json.getString(ANNOUNCE);
        }
        if (!json.isNull(LINK)) {
            newsModel.link = json.getString(LINK);
        }
        // The timestamp comes from the device clock at parse time, not from the JSON. It records
        // when the item was received.
        newsModel.created = System.currentTimeMillis();
        return newsModel;
    }
}
