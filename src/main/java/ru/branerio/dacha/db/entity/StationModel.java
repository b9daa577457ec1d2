/*
 * Maps one radio station between a JSON object, a row read through a Cursor, and the
 * ORMLite-managed STATION table, and builds strings from its fields. fromJson and fromCursor each
 * return a new instance. The instance methods then use bg to build background image URLs sized to
 * the screen, and use the share templates together with link to build share texts. Both URL
 * builders pick one of five fixed sizes from the same screen-height estimate and differ only in
 * one path segment.
 */
package ru.branerio.dacha.db.entity;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.lib.helper.cursor.CursorHelper;
import by.soldeto.lib.helper.window.WindowHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.branerio.dacha.R;

@DatabaseTable(tableName = "STATION")
public class StationModel {

    /**
     * These are JSON keys and, except for ID, also column names. The primary key column is named
     * _id, so ID is only ever read from JSON.
     */
    public static final String ID = "ID";
    public static final String POS = "POS";
    public static final String NAME = "NAME";
    public static final String DESCRIPTION = "DESCRIPTION";

    public static final String SHARE_APP_MSG = "SHARE_APP_MSG";
    public static final String SHARE_SONG_MSG = "SHARE_SONG_MSG";
    public static final String SHARE_DJ_MSG = "SHARE_DJ_MSG";

    public static final String ICON_LINK = "ICON_LINK";
    public static final String LINK = "LINK";
    public static final String BG = "BG";

    /**
     * The key is not generated (id = true), so its value must come from the source data before the
     * row is stored.
     */
    @DatabaseField(columnName = "_id", id = true)
    public int id;

    /**
     * fromCursor reads this value back, but fromJson never sets it, so a parsed station carries 0
     * here.
     */
    @DatabaseField(columnName = POS)
    public int pos;

    @DatabaseField(columnName = NAME)
    public String name;

    @DatabaseField(columnName = DESCRIPTION)
    public String description;

    @DatabaseField(columnName = SHARE_APP_MSG)
    public String shareAppMsg;

    @DatabaseField(columnName = SHARE_SONG_MSG)
    public String shareSongMsg;

    @DatabaseField(columnName = SHARE_DJ_MSG)
    public String shareDjMsg;

    @DatabaseField(columnName = ICON_LINK)
    public String iconLink;

    @DatabaseField(columnName = LINK)
    public String link;

    /**
     * The URL builders append a path to this value with no separator, so it must end in a slash to
     * give a well-formed path.
     */
    @DatabaseField(columnName = BG)
    public String bg;


    public static StationModel fromCursor(Cursor cursor) {
        CursorHelper cursorHelper = CursorHelper.create(cursor);
        StationModel station = new StationModel();
        station.id = cursorHelper.getInt("_id");
        station.pos = cursorHelper.getInt(POS);
        station.name = cursorHelper.getString(NAME);
        station.description = cursorHelper.getString(DESCRIPTION);
        station.shareAppMsg = cursorHelper.getString(SHARE_APP_MSG);
        station.bg = cursorHelper.getString(BG);
        station.shareSongMsg = cursorHelper.getString(SHARE_SONG_MSG);
        station.shareDjMsg = cursorHelper.getString(SHARE_DJ_MSG);
        station.iconLink = cursorHelper.getString(ICON_LINK);
        station.link = cursorHelper.getString(LINK);
        return station;
    }

    /**
     * JSONObject.isNull is true both for an absent key and for a JSON null, so either case leaves
     * that field null. A present ID that is not a number makes getInt throw JSONException.
     */
    public static StationModel fromJson(JSONObject json) throws JSONException {
        StationModel station = new StationModel();
        if(!json.isNull(ID)) {
            station.id = json.getInt(ID);
        } else {
            // A station without an id is rejected as a whole, and callers must handle the null
            // result.
            return null;
        }
        if(!json.isNull(DESCRIPTION)) {
            station.description = json.getString(DESCRIPTION);
        }
        if(!json.isNull(NAME)) {
            station.name = json.getString(NAME);
        }
        if(!json.isNull(SHARE_APP_MSG)) {
            station.shareAppMsg = json.getString(SHARE_APP_MSG);
        }
        if(!json.isNull(SHARE_SONG_MSG)) {
            station.shareSongMsg = json.getString(SHARE_SONG_MSG);
        }
        if(!json.isNull(SHARE_DJ_MSG)) {
            station.shareDjMsg = json.getString(SHARE_DJ_MSG);
        }
        if(!json.isNull(ICON_LINK)) {
            station.iconLink = json.getString(ICON_LINK);
        }
        if(!json.isNull(LINK)) {
            station.link = json.getString(LINK);
        }
        if(!json.isNull(BG)) {
            station.bg = json.getString(BG);
        }
        return station;
    }

    /**
     * For example, a heightPixels of 1794 plus ab_size 168, a status bar of 72 and a navigation
     * bar of 126 gives 2160. That lands in the 1920 bucket, so the result is bg + "back/" + type +
     * "/1080x1920.jpg".
     */
    public String getBgLink(Context context, String type) {

        DisplayMetrics screenSize = DP.getMetrix(context);

        // get actionbar height
        float actionBarHeight = context.getResources().getDimension(R.dimen.ab_size);

        // get status bar height
        int statusBarHeight = WindowHelper.getStatusBarHeight(context);

        // get navigation bar height
        int navigationBarHeight = WindowHelper.getNavigationBarHeight(context, 1);

        // The sum estimates the full screen height including the bars. The cast drops any fraction
        // from the float dimension.
        int realHeight = (int)(screenSize.heightPixels + actionBarHeight + statusBarHeight + navigationBarHeight);

        String imageSize = "";
        // The thresholds are checked from the largest down, so the first bound the height reaches
        // wins. Anything below 800 falls to the smallest size.
        if(realHeight>=2560) {
            imageSize = "1440x2560";
        } else if (realHeight>=1920) {
            imageSize = "1080x1920";
        } else if (realHeight>=1280) {
            imageSize = "720x1280";
        } else if (realHeight>=800) {
            imageSize = "480x800";
        } else {
            imageSize = "320x480";
        }

        return bg + "back/" + type + "/" + imageSize + ".jpg";
    }

    /**
     * Uses the same height estimate and size buckets as getBgLink, so a background and its blurred
     * variant always have the same resolution. Only the "blur/" segment differs.
     */
    public String getBlurLink(Context context, String type) {

        DisplayMetrics screenSize = DP.getMetrix(context);

        // get actionbar height
        float actionBarHeight = context.getResources().getDimension(R.dimen.ab_size);

        // get status bar height
        int statusBarHeight = WindowHelper.getStatusBarHeight(context);

        // get navigation bar height
        int navigationBarHeight = WindowHelper.getNavigationBarHeight(context, 1);

        int realHeight = (int)(screenSize.heightPixels + actionBarHeight + statusBarHeight + navigationBarHeight);


        String imageSize = "";
        if(realHeight>=2560) {
            imageSize = "1440x2560";
        } else if (realHeight>=1920) {
            imageSize = "1080x1920";
        } else if (realHeight>=1280) {
            imageSize = "720x1280";
        } else if (realHeight>=800) {
            imageSize = "480x800";
        } else {
            imageSize = "320x480";
        }

        return bg + "blur/" + type + "/" + imageSize + ".jpg";
    }

    public String getShareDjMsg(String djName, String djSurname) {
        String msg = "";
        if(shareDjMsg!=null) {
            // String.replace substitutes every occurrence of each placeholder, not just the first.
            msg = shareDjMsg
                .replace("%NARRATORS.NAME%", djName)
                .replace("%NARRATORS.SURENAME%", djSurname);
        }
        // The newline goes in only after a non-empty message. An empty or missing template yields
        // just the link.
        if(msg.length()>0) {
            msg += "\n";
        }
        // With a template "On air: %NARRATORS.NAME%", the name "Anna" and any surname, the result
        // is "On air: Anna", a newline, then link.
        return msg + link;
    }

    /**
     * Unlike getShareDjMsg, this method does not append the station link.
     */
    public String getShareSongMsg(String bandname, String songname) {
        String msg = shareSongMsg != null ? shareSongMsg : "";
        // An empty or missing template is swapped for a default text that holds the same
        // placeholders, so the substitution below still applies.
        if(msg.length()==0) {
            msg += "Я слушаю %bandname%-%songname% на Радио Дача";
        }
        msg = msg
            .replace("%bandname%", bandname)
            .replace("%songname%", songname);
        return msg;
    }
}
