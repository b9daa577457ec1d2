/*
 * Picks one of eight visual themes from the device's current month and hour, then publishes that
 * theme's drawable ids, color id and folder name through public static fields that other code
 * reads. getTheme maps the month to a season and uses isNight to choose that season's night
 * variant. fillViesContentLinks calls getTheme and overwrites the fields with the chosen set.
 * Until it runs, the int fields are 0 and bgFolder is null, so it must be called before they are
 * read. A later call may switch the set if the season or hour has changed. All four night variants
 * share the same drawables and color and differ only in bgFolder.
 */
package ru.branerio.dacha.helper;

import java.util.Calendar;

import ru.branerio.dacha.R;

public class ThemesHelper {
    /**
     * Ids for the play, pause, share, timer and main-news arrow icons, taken from R.drawable and
     * rewritten on each fillViesContentLinks call.
     */
    public static int playResId;
    public static int pauseResId;
    public static int shareResId;
    public static int timerResId;
    public static int mainNewsArrowResId;

    public static int headerResId;
    public static int dividerHeaderResId;
    public static int headerSendMessageIconResId;

    /**
     * Unlike its neighbours, this holds an R.color id, not a drawable id, so it must be resolved
     * as a color resource.
     */
    public static int seekProgressBottomColorResId;
    public static int bgSwitchResId;

    public static int seekProgressIconResId;
    public static int seekBgResId;

    public static int btnPositiveResId;

    /**
     * Folder name for the current theme: "winter", "winter_night", "spring", "spring_night",
     * "summer", "summer_night", "autumn" or "autumn_night". It is the only value that still tells
     * the night themes apart.
     */
    public static String bgFolder;

    /**
     * Reads local time through a default Calendar and groups months into three-month seasons, with
     * December counted as winter. Within each season, the night variant is returned when isNight
     * accepts the hour. For example, 05:30 on a March day gives hour 5 and SPRING_NIGHT, while
     * 08:00 that day gives SPRING.
     */
    public static Theme getTheme() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based (JANUARY is 0), which is why the cases use Calendar
        // constants rather than month numbers.
        int month = calendar.get(Calendar.MONTH);
        // HOUR_OF_DAY runs from 0 to 23, so isNight sees a 24-hour value with no AM/PM split.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
            case Calendar.DECEMBER:
                if (isNight(hour)) {
                    return Theme.WINTER_NIGHT;
                }
                return Theme.WINTER;
            case Calendar.MARCH:
            case Calendar.APRIL:
            case Calendar.MAY:
                if (isNight(hour)) {
                    return Theme.SPRING_NIGHT;
                }
                return Theme.SPRING;
            case Calendar.JUNE:
            case Calendar.JULY:
            case Calendar.AUGUST:
                if (isNight(hour)) {
                    return Theme.SUMMER_NIGHT;
                }
                return Theme.SUMMER;
            case Calendar.SEPTEMBER:
            case Calendar.OCTOBER:
            case Calendar.NOVEMBER:
                if (isNight(hour)) {
                    return Theme.AUTUMN_NIGHT;
                }
                return Theme.AUTUMN;
            // Taken for any month value outside the twelve constants, such as Calendar.UNDECIMBER
            // in calendars with a thirteenth month. It returns daytime SUMMER without checking the
            // hour.
            default:
                return Theme.SUMMER;
        }
    }

    /**
     * Calls getTheme once and copies that theme's resources into the statics. Every case assigns
     * the same twelve fields, so no value from a previous theme survives a switch. There is no
     * default branch, so a Theme constant without a case here would leave every field as it was.
     */
    public static void fillViesContentLinks() {
        switch (getTheme()) {
            case WINTER:
                playResId = R.drawable.ic_play_winter;
                pauseResId = R.drawable.ic_pause_winter;
                shareResId = R.drawable.ic_share_winter;
                timerResId = R.drawable.ic_timer_winter;
                mainNewsArrowResId = R.drawable.ic_main_news_winter;
                headerResId = R.drawable.bg_ab_winter;

                dividerHeaderResId = R.drawable.bg_stations_divider_winter;
                seekProgressBottomColorResId = R.color.winter;
                seekBgResId = R.drawable.bg_seekview_winter;
                bgSwitchResId = R.drawable.bg_switch_winter;

                btnPositiveResId = R.drawable.dialog_button_positive_winter;

                bgFolder = "winter";
                break;
            // Night themes reuse one shared set of night drawables and R.color.night; only
            // bgFolder keeps the season, here "winter_night".
            case WINTER_NIGHT:
                playResId = R.drawable.ic_play_night;
                pauseResId = R.drawable.ic_pause_nught;
                shareResId = R.drawable.ic_share_night;
                timerResId = R.drawable.ic_timer_night;
                mainNewsArrowResId = R.drawable.ic_main_news_night;
                headerResId = R.drawable.bg_ab_night;

                dividerHeaderResId = R.drawable.bg_stations_divider_night;
                seekProgressBottomColorResId = R.color.night;
                seekBgResId = R.drawable.bg_seekview_night;
                bgSwitchResId = R.drawable.bg_switch_night;

                btnPositiveResId = R.drawable.dialog_button_positive_night;

                bgFolder = "winter_night";
                break;
            // Each daytime season has its own drawable suffix and its own R.color entry, unlike
            // the night themes.
            case SPRING:
                playResId = R.drawable.ic_play_spring;
                pauseResId = R.drawable.ic_pause_spring;
                shareResId = R.drawable.ic_share_spring;
                timerResId = R.drawable.ic_timer_spring;
                mainNewsArrowResId = R.drawable.ic_main_news_spring;
                headerResId = R.drawable.bg_ab_spring;

                dividerHeaderResId = R.drawable.bg_stations_divider_spring;
                seekProgressBottomColorResId = R.color.spring;
                seekBgResId = R.drawable.bg_seekview_spring;
                bgSwitchResId = R.drawable.bg_switch_spring;

                btnPositiveResId = R.drawable.dialog_button_positive_spring;

                bgFolder = "spring";
                break;
            // Same night resources as WINTER_NIGHT; only bgFolder differs.
            case SPRING_NIGHT:
                playResId = R.drawable.ic_play_night;
                pauseResId = R.drawable.ic_pause_nught;
                shareResId = R.drawable.ic_share_night;
                timerResId = R.drawable.ic_timer_night;
                mainNewsArrowResId = R.drawable.ic_main_news_night;
                headerResId = R.drawable.bg_ab_night;

                dividerHeaderResId = R.drawable.bg_stations_divider_night;
                seekProgressBottomColorResId = R.color.night;
                seekBgResId = R.drawable.bg_seekview_night;
                bgSwitchResId = R.drawable.bg_switch_night;

                btnPositiveResId = R.drawable.dialog_button_positive_night;

                bgFolder = "spring_night";
                break;
            case SUMMER:
                playResId = R.drawable.ic_play_summer;
                pauseResId = R.drawable.ic_pause_summer;
                shareResId = R.drawable.ic_share_summer;
                timerResId = R.drawable.ic_timer_summer;
                mainNewsArrowResId = R.drawable.ic_main_news_summer;
                headerResId = R.drawable.bg_ab_summer;

                dividerHeaderResId = R.drawable.bg_stations_divider_summer;
                seekProgressBottomColorResId = R.color.summer;
                seekBgResId = R.drawable.bg_seekview_summer;
                bgSwitchResId = R.drawable.bg_switch_summer;

                btnPositiveResId = R.drawable.dialog_button_positive_summer;

                bgFolder = "summer";
                break;
            // Same night resources as WINTER_NIGHT; only bgFolder differs.
            case SUMMER_NIGHT:
                playResId = R.drawable.ic_play_night;
                pauseResId = R.drawable.ic_pause_nught;
                shareResId = R.drawable.ic_share_night;
                timerResId = R.drawable.ic_timer_night;
                mainNewsArrowResId = R.drawable.ic_main_news_night;
                headerResId = R.drawable.bg_ab_night;

                dividerHeaderResId = R.drawable.bg_stations_divider_night;
                seekProgressBottomColorResId = R.color.night;
                seekBgResId = R.drawable.bg_seekview_night;
                bgSwitchResId = R.drawable.bg_switch_night;

                btnPositiveResId = R.drawable.dialog_button_positive_night;

                bgFolder = "summer_night";
                break;
            case AUTUMN:
                playResId = R.drawable.ic_play_autumn;
                pauseResId = R.drawable.ic_pause_autumn;
                shareResId = R.drawable.ic_share_autumn;
                timerResId = R.drawable.ic_timer_autumn;
                mainNewsArrowResId = R.drawable.ic_main_news_autumn;
                headerResId = R.drawable.bg_ab_autumn;

                dividerHeaderResId = R.drawable.bg_stations_divider_autumn;
                seekProgressBottomColorResId = R.color.autumn;
                seekBgResId = R.drawable.bg_seekview_autumn;
                bgSwitchResId = R.drawable.bg_switch_autumn;

                btnPositiveResId = R.drawable.dialog_button_positive_autumn;

                bgFolder = "autumn";
                break;
            // Same night resources as WINTER_NIGHT; only bgFolder differs.
            case AUTUMN_NIGHT:
                playResId = R.drawable.ic_play_night;
                pauseResId = R.drawable.ic_pause_nught;
                shareResId = R.drawable.ic_share_night;
                timerResId = R.drawable.ic_timer_night;
                mainNewsArrowResId = R.drawable.ic_main_news_night;
                headerResId = R.drawable.bg_ab_night;

                dividerHeaderResId = R.drawable.bg_stations_divider_night;
                seekProgressBottomColorResId = R.color.night;
                seekBgResId = R.drawable.bg_seekview_night;
                bgSwitchResId = R.drawable.bg_switch_night;

                btnPositiveResId = R.drawable.dialog_button_positive_night;

                bgFolder = "autumn_night";
                break;
        }
    }

    /**
     * Hours 0 through 7 inclusive count as night, so 07:59 is night and 08:00 is day; no evening
     * hour is treated as night.
     */
    private static boolean isNight(int hour) {
        return hour <= 7;
    }

    /**
     * Each season has a day constant and a night constant, and fillViesContentLinks has a case for
     * all eight.
     */
    public enum Theme {
        WINTER, WINTER_NIGHT, SPRING_NIGHT, SPRING, SUMMER, SUMMER_NIGHT, AUTUMN, AUTUMN_NIGHT
    }
}
