package ru.branerio.dacha.alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One stored alarm: a time of day repeated on the enabled weekdays. Id 1 is the main alarm of the
 * alarms screen; the others are programme reminders, whose tone path holds the programme id.
 */
public class Alarm implements Serializable {

    public enum Day {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }

    public enum Difficulty {
        EASY
    }

    private int id;
    private boolean alarmActive = true;
    private Calendar alarmTime = Calendar.getInstance();
    private Day[] days = Day.values();
    private String alarmTonePath = "";
    private boolean vibrate = true;
    private Difficulty difficulty = Difficulty.EASY;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getAlarmActive() {
        return alarmActive;
    }

    public void setAlarmActive(boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    public Calendar getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(Calendar alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmTimeString() {
        return String.format(Locale.US, "%02d:%02d",
                alarmTime.get(Calendar.HOUR_OF_DAY), alarmTime.get(Calendar.MINUTE));
    }

    /**
     * The first moment strictly after now that falls on an enabled day at the alarm's hour and
     * minute, or null when no day is enabled.
     */
    public Calendar getAlarmTimeAfter(Calendar now) {
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);

        // Today plus the next seven days covers the same weekday a week on.
        for (int i = 0; i <= 7; i++) {
            if (next.after(now) && isDayEnabled(dayOf(next)))
                return next;
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    private static Day dayOf(Calendar calendar) {
        // Calendar counts SUNDAY = 1 .. SATURDAY = 7; Day starts at MONDAY.
        return Day.values()[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

    public Day[] getDays() {
        return days;
    }

    public void setDays(Day[] days) {
        this.days = days;
    }

    public void addDay(Day day) {
        if (!isDayEnabled(day)) {
            List<Day> list = new ArrayList<>(Arrays.asList(days));
            list.add(day);
            days = list.toArray(new Day[list.size()]);
        }
    }

    public void removeDay(Day day) {
        List<Day> list = new ArrayList<>(Arrays.asList(days));
        while (list.remove(day)) ;
        days = list.toArray(new Day[list.size()]);
    }

    public boolean isDayEnabled(Day day) {
        return Arrays.asList(days).contains(day);
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getAlarmTonePath() {
        return alarmTonePath;
    }

    public void setAlarmTonePath(String alarmTonePath) {
        this.alarmTonePath = alarmTonePath;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
