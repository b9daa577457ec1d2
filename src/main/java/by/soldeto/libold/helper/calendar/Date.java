/*
 * Static helpers that parse, compare and shift dates and times held as strings or as Calendar
 * fields. Most string methods split on a caller-given regex separator and read fixed positions, so
 * the input must have at least the fields they index, or an index or number-format exception
 * follows. Month numbering differs between methods: some take it 1-based, some pass it straight to
 * the 0-based Calendar, and backDate and fixDate convert between the two.
 */
package by.soldeto.libold.helper.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Date {


    /**
     * Returns null both for null input and for text that does not match the pattern, so callers
     * cannot tell the two apart.
     */
    public static java.util.Date parseDateTime(String stringDate){
        if (stringDate ==null){
            return null;
        }
        DateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            return inputFormat.parse(stringDate);

        } catch (ParseException e) {

        }
        return null;


    }

    /**
     * m goes straight to Calendar.set, so it is 0-based (0 is January); the result uses Calendar's
     * numbering, 1 for Sunday to 7 for Saturday.
     */
    public static int getDayOfWeek(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * cut is a regex for split; removing backslashes gives the literal separator to rejoin with,
     * so "\\." splits and joins on a dot. The middle field loses 1 and any leading zero: "05"
     * becomes "4", turning a 1-based month into a 0-based one.
     */
    public static String backDate(String date, String cut) {
        String date_[] = date.split(cut);
        int date_month = Integer.valueOf(date_[1]);
        date_month = date_month - 1;
        return date_[0] + cut.replace("\\", "") + Integer.toString(date_month) + cut.replace("\\", "") + date_[2];
    }

    /**
     * Inverse of backDate: the middle field gains 1, so a 0-based "4" becomes "5".
     */
    public static String fixDate(String date, String cut) {
        String date_[] = date.split(cut);
        int date_month = Integer.valueOf(date_[1]);
        date_month = date_month + 1;
        return date_[0] + cut.replace("\\", "") + Integer.toString(date_month) + cut.replace("\\", "") + date_[2];
    }

    /**
     * @param time Time Format HH:mm:ss
     * @param from time Format HH:mm:ss
     * @return boolean true - if "time" later than "from"
     */
    public static Boolean isLaterTime(String time, String from, String cut) {
        Boolean later;
        String date_[] = time.split(cut);
        String today_[] = from.split(cut);
        // Only hours and minutes are compared; seconds are ignored, so "10:15:59" against
        // "10:15:00" gives false, while "10:30" against "10:15" gives true because the hours tie
        // and 30 > 15.
        later = Integer.valueOf(date_[0]) > Integer.valueOf(today_[0]);
        if (Integer.valueOf(date_[0]) == Integer.valueOf(today_[0])) {
            if (Integer.valueOf(date_[1]) > Integer.valueOf(today_[1])) {
                later = true;
            }
        }
        return later;
    }

    /**
     * @param date Date Format DD:mm:YYYY
     * @param from Date Format DD:mm:YYYY
     * @return boolean true - if "date" later than "from"
     */
    public static Boolean isLaterDate(String date, String from, String cut) {
        Boolean later = false;
        try {
            String date_[] = date.split(cut);
            String today_[] = from.split(cut);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(date_[2]));
            // The month is given 1-based; Calendar counts from 0.
            calendar.set(Calendar.MONTH, Integer.parseInt(date_[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date_[0]));
            // Created after calendar, so it keeps the same or a later time of day and equal dates
            // yield false.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.YEAR, Integer.parseInt(today_[2]));
            today.set(Calendar.MONTH, Integer.parseInt(today_[1]) - 1);
            today.set(Calendar.DAY_OF_MONTH, Integer.parseInt(today_[0]));
            later = calendar.getTimeInMillis() > today.getTimeInMillis();
        } catch (Exception e) {

        }
        return later;
    }

    /**
     * The month field goes into Calendar unchanged and comes back unchanged, so it is read as
     * 0-based; lenient rollover then carries the day over, e.g. "31.0.Y" becomes day 32 of
     * January, which is "1.1.Y". Output has no leading zeros.
     */
    public static String incDay(String date) {
        String date_[] = date.split("\\.");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(date_[2]));
        calendar.set(Calendar.MONTH, Integer.parseInt(date_[1]));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date_[0]) + 1);
        return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + "." + Integer.toString(calendar.get(Calendar.MONTH)) + "." + Integer.toString(calendar.get(Calendar.YEAR));
    }

    /**
     * Same rules as incDay: "1.1.Y" gives day 0 of February, which normalises to "31.0.Y".
     */
    public static String decDay(String date) {
        String date_[] = date.split("\\.");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(date_[2]));
        calendar.set(Calendar.MONTH, Integer.parseInt(date_[1]));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date_[0]) - 1);
        return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + "." + Integer.toString(calendar.get(Calendar.MONTH)) + "." + Integer.toString(calendar.get(Calendar.YEAR));
    }
}
