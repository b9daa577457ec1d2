/*
 * Maps a broadcast program between JSON, an ORMLite row in the PROGRAMS table, and an object. The
 * weekly schedule is kept as raw JSON text in intervals and is only parsed when getIntervals asks
 * for one day. That day's array goes through fillIntervals, which turns each entry's FROM hour and
 * minute into an Interval. fromJson and fromCursor share the same column constants.
 * getShortTimeFromText rewrites timeText with short weekday names for display.
 */
package ru.branerio.dacha.db.entity;

import android.database.Cursor;

import by.soldeto.lib.helper.cursor.CursorHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.branerio.dacha.db.Interval;

@DatabaseTable(tableName = "PROGRAMS")
public class ProgramModel {
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String FRIDAY = "FRIDAY";
    public static final String FROM = "FROM";
    public static final String HOUR = "HOUR";
    public static final String ID = "ID";
    public static final String INTERVALS = "INTERVALS";
    public static final String MINUTE = "MINUTE";
    public static final String MONDAY = "MONDAY";
    public static final String NAME = "NAME";
    public static final String PHOTO = "PHOTO";
    public static final String PHOTOPREVIEW = "PHOTOPREVIEW";
    public static final String SATURDAY = "SATURDAY";
    public static final String SUNDAY = "SUNDAY";
    public static final String THURSDAY = "THURSDAY";
    public static final String TILL = "TILL";
    public static final String TIMETEXT = "TIMETEXT";
    public static final String TIME_REMIND = "TIME_REMIND";
    public static final String TUESDAY = "TUESDAY";
    public static final String WEDNESDAY = "WEDNESDAY";

    @DatabaseField(columnName = DESCRIPTION)
    public String description;

    @DatabaseField(columnName = "_id", generatedId = true)
    public int id;

    /**
     * JSON text of an object keyed by uppercase weekday names (SUNDAY to SATURDAY). Each key holds
     * an array of entries with a FROM object that has HOUR and MINUTE.
     */
    @DatabaseField(columnName = INTERVALS)
    public String intervals;

    @DatabaseField(columnName = NAME)
    public String name;

    @DatabaseField(columnName = PHOTO)
    public String photo;

    @DatabaseField(columnName = PHOTOPREVIEW)
    public String photoPreview;

    /**
     * Filled only from the database; fromJson never sets it, so a freshly parsed program has 0
     * here.
     */
    @DatabaseField(columnName = TIME_REMIND)
    public int timeRemind;

    @DatabaseField(columnName = TIMETEXT)
    public String timeText;

    public static ProgramModel fromCursor(Cursor cursor) {
        CursorHelper cursorHelper = CursorHelper.create(cursor);
        ProgramModel programModel = new ProgramModel();
        programModel.id = cursorHelper.getInt("_id");
        programModel.description = cursorHelper.getString(DESCRIPTION);
        programModel.photo = cursorHelper.getString(PHOTO);
        programModel.intervals = cursorHelper.getString(INTERVALS);
        programModel.name = cursorHelper.getString(NAME);
        programModel.photoPreview = cursorHelper.getString(PHOTOPREVIEW);
        programModel.timeRemind = cursorHelper.getInt(TIME_REMIND);
        programModel.timeText = cursorHelper.getString(TIMETEXT);
        return programModel;
    }

    /**
     * Copies only keys that are present and not null, and leaves id and timeRemind at 0. A present
     * key whose value can't be read as a string throws JSONException to the caller.
     */
    public static ProgramModel fromJson(JSONObject json) throws JSONException {
        ProgramModel programModel = new ProgramModel();
        if (!json.isNull(DESCRIPTION)) {
            programModel.description = json.getString(DESCRIPTION);
        }
        if (!json.isNull(PHOTO)) {
            programModel.photo = json.getString(PHOTO);
        }
        if (!json.isNull(INTERVALS)) {
            programModel.intervals = json.getString(INTERVALS);
        }
        if (!json.isNull(NAME)) {
            programModel.name = json.getString(NAME);
        }
        if (!json.isNull(PHOTOPREVIEW)) {
            programModel.photoPreview = json.getString(PHOTOPREVIEW);
        }
        if (!json.isNull(TIMETEXT)) {
            programModel.timeText = json.getString(TIMETEXT);
        }
        return programModel;
    }

    /**
     * pos is a Calendar day-of-week constant, from SUNDAY = 1 to SATURDAY = 7. Returns null when
     * pos is out of range, when that day's key is absent or null, or when intervals fails to
     * parse. The parse exception is caught and logged, not thrown.
     */
    public ArrayList<Interval> getIntervals(int pos) {
        ArrayList<Interval> dayIntervals = null;
        try {
            // Parsed again on every call; nothing is cached, so changes to intervals take effect
            // at once.
            JSONObject json = new JSONObject(this.intervals);
            switch (pos) {
                case Calendar.SUNDAY:
                    if (!json.isNull(SUNDAY)) {
                        dayIntervals = new ArrayList<Interval>();
                        fillIntervals(json.getJSONArray(SUNDAY), dayIntervals);
                        break;
                    }
                    break;
                case Calendar.MONDAY:
                    if (!json.isNull(MONDAY)) {
                        dayIntervals = new ArrayList<Interval>();
                        fillIntervals(json.getJSONArray(MONDAY), dayIntervals);
                        break;
                    }
                    break;
                case Calendar.TUESDAY:
                    if (!json.isNull(TUESDAY)) {
                        dayIntervals = new ArrayList<Interval>();
                        fillIntervals(json.getJSONArray(TUESDAY), dayIntervals);
                        break;
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (!json.isNull(WEDNESDAY)) {
                        dayIntervals = new ArrayList<Interval>();
                        fillIntervals(json.getJSONArray(WEDNESDAY), dayIntervals);
                        break;
                    }
                    break;
                case Calendar.THURSDAY:
                    if (!json.isNull(THURSDAY)) {
                        dayIntervals = new ArrayList<Interval>();
                        fillIntervals(json.getJSONArray(THURSDAY), dayIntervals);
                        break;
                    }
                    break;
                case Calendar.FRIDAY:
                    if (!json.isNull(FRIDAY)) {
                        dayIntervals = new ArrayList<Interval>();
                        fillIntervals(json.getJSONArray(FRIDAY), dayIntervals);
                        break;
                    }
                    break;
                case Calendar.SATURDAY:
                    if (!json.isNull(SATURDAY)) {
                        dayIntervals = new ArrayList<Interval>();
                        fillIntervals(json.getJSONArray(SATURDAY), dayIntervals);
                        break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayIntervals;
    }

    /**
     * Each array entry is parsed in its own try, so one bad entry is logged and skipped while the
     * others are still added in array order.
     */
    private void fillIntervals(JSONArray entries, ArrayList<Interval> dayIntervals) {
        for (int i = 0; i < entries.length(); i++) {
            try {
                JSONObject from = entries.getJSONObject(i).getJSONObject(FROM);
                // The numbers come from getInt, which also accepts numeric strings, while the
                // label uses the raw string values. For example, HOUR "9" and MINUTE "05" give
                // hour 9, minute 5 and the label "9:05".
                dayIntervals.add(new Interval().setHour(from.getInt(HOUR)).setMinute(from.getInt(MINUTE)).setIntervalStr(from.getString(HOUR) + ":" + from.getString(MINUTE)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getTimeFromText() {
        return this.timeText;
    }

    /**
     * Swaps the lowercase Russian weekday names for their two-letter forms, so "понедельник"
     * becomes "Пн". Capitalized names are left as they are. timeText must not be null, because it
     * is dereferenced directly.
     */
    public String getShortTimeFromText() {
        return this.timeText.replaceAll("понедельник", "Пн").replaceAll("вторник", "Вт").replaceAll("среда", "Ср").replaceAll("четверг", "Чт").replaceAll("пятница", "Пт").replaceAll("суббота", "Сб").replaceAll("воскресенье", "Вс");
    }
}
