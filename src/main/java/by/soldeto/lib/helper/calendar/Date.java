/*
 * Static helpers that pull day, month and year, or hour and minute, out of separator-delimited
 * strings and then rebuild, shift or compare them. The month methods only rewrite the text of the
 * middle field. The day and comparison methods load the fields into a Calendar, whose lenient
 * arithmetic carries a day overflow into the month. The split separators are regular expressions,
 * so a dot has to be passed escaped. parseDateTime handles a separate timestamp format and reports
 * failure as null.
 */
package by.soldeto.lib.helper.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Date {

    // Increments the middle (month) field of a separator-delimited date by one
    public static String fixDate(String date, String separator) {

        // The separator is a regex for split, and backslashes are stripped before rejoining, so
        // "\\." splits on a dot and writes a plain dot back; "01.05.2024" becomes "01.6.2024",
        // with the month's leading zero lost through Integer.toString.
        String[] splitDate = date.split(separator);
        int month = Integer.valueOf(splitDate[1]);
        int nextMonth = month + 1;

        return splitDate[0] + separator.replace("\\", "") + Integer.toString(nextMonth) + separator.replace("\\", "") + splitDate[2];

    }

    // Decrements the middle (month) field of a separator-delimited date by one
    public static String backDate(String date, String separator) {

        String[] splitDate = date.split(separator);
        int month = Integer.valueOf(splitDate[1]);
        int previousMonth = month - 1;

        return splitDate[0] + separator.replace("\\", "") + Integer.toString(previousMonth) + separator.replace("\\", "") + splitDate[2];

    }

    public static String incDay(String date) {

        String[] arr_date = date.split("\\.");
        // The month number is stored in Calendar.MONTH and read back the same way, so the output
        // keeps the caller's month number; "05.03.2024" becomes "6.3.2024" without leading zeros.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,Integer.parseInt(arr_date[2]));
        calendar.set(Calendar.MONTH,Integer.parseInt(arr_date[1]));
        calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(arr_date[0])+1);
        return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))+"."+Integer.toString(calendar.get(Calendar.MONTH))+"."+Integer.toString(calendar.get(Calendar.YEAR));

    }

    public static String decDay(String date) {

        String[] arr_date = date.split("\\.");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,Integer.parseInt(arr_date[2]));
        calendar.set(Calendar.MONTH,Integer.parseInt(arr_date[1]));
        // A day that reaches 0 rolls back into the previous month through Calendar normalization.
        calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(arr_date[0])-1);
        return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))+"."+Integer.toString(calendar.get(Calendar.MONTH))+"."+Integer.toString(calendar.get(Calendar.YEAR));

    }

    public static Boolean isLaterDate(String date,String date2,String sep){

        Boolean answer = false;

        // Any failure, such as fewer than three fields or a non-numeric field, is swallowed and
        // leaves answer false.
        try {

            String[] arr_date = date.split(sep);
            String[] arr_date2 = date2.split(sep);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR,Integer.parseInt(arr_date[2]));
            calendar.set(Calendar.MONTH,Integer.parseInt(arr_date[1]));
            calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(arr_date[0]));

            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.YEAR,Integer.parseInt(arr_date2[2]));
            calendar2.set(Calendar.MONTH,Integer.parseInt(arr_date2[1]));
            calendar2.set(Calendar.DAY_OF_MONTH,Integer.parseInt(arr_date2[0]));

            answer = calendar.getTimeInMillis()>calendar2.getTimeInMillis();

        } catch (Exception e){}

        return answer;

    }

    // Compares hours first, then minutes when the hours are equal
    public static Boolean isLaterTime(String time,String time2,String sep){

        Boolean answer = false;

        String[] arr_time = time.split(sep);
        String[] arr_time2 = time2.split(sep);

        // Equal hours fall through to a strict minute comparison, so "10:30" against "10:15" gives
        // true and identical times give false.
        answer = Integer.valueOf(arr_time[0]) > Integer.valueOf(arr_time2[0]);

        if (Integer.valueOf(arr_time[0]) == Integer.valueOf(arr_time2[0])) {
            answer = Integer.valueOf(arr_time[1])>Integer.valueOf(arr_time2[1]);
        }

        return answer;

    }

    public static int getDayOfWeek(int year, int month, int day) {


        // month follows Calendar numbering (0 is January), and the result runs from
        // Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        Calendar calendar = Calendar.getInstance();

        calendar.set(year, month, day);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static java.util.Date parseDateTime(String dateTimeString) {

        if (dateTimeString == null) {
            return null;
        }

        // Z matches a numeric offset such as +0300; each call builds its own formatter because
        // SimpleDateFormat holds mutable state and is not thread-safe.
        final SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        java.util.Date date = null;
        try {
            date = parserSDF.parse(dateTimeString);
        } catch (ParseException e) {
            return null;
        }

        return date;
    }

}
