/*
 * Stores alarms in Database, sends a broadcast to AlarmServiceBroadcastReceiver, and reads the
 * next alarm scheduled in the shadow AlarmManager to see which stored alarm was scheduled and for
 * when. setUp swaps the default time zone for one where local time is close to noon, so 11:00 has
 * passed today and 13:00 has not; tearDown restores the original zone. The scheduled PendingIntent
 * must target AlarmAlertBroadcastReceiver and carry the alarm as the serializable extra "alarm".
 */
package ru.branerio.dacha.alarm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ru.branerio.dacha.alarm.Alarm;
import ru.branerio.dacha.alarm.alert.AlarmAlertBroadcastReceiver;
import ru.branerio.dacha.alarm.database.Database;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmServiceBroadcastReceiverTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    /** A zone where it is now about noon, so hours either side fall on today. */
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // Offset that makes local time noon, truncated to whole minutes. For example, at 03:00
        // UTC, now % DAY is 10,800,000, so 43,200,000 - 10,800,000 = 32,400,000, which is +9 h.
        long offset = (12 * 60 * 60 * 1000L - System.currentTimeMillis() % DAY) / 60000 * 60000;
        // These two steps keep the offset above -12 h and at most +12 h.
        if (offset > DAY / 2) offset -= DAY;
        if (offset <= -DAY / 2) offset += DAY;
        // The offset is at most 43,200,000, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
     * array; Wednesday is 4 and gives index 3. The weekday is taken in the noon zone set in setUp.
     */
    private static Alarm.Day today() {
        Alarm.Day[] days = {Alarm.Day.SUNDAY, Alarm.Day.MONDAY, Alarm.Day.TUESDAY,
                Alarm.Day.WEDNESDAY, Alarm.Day.THURSDAY, Alarm.Day.FRIDAY, Alarm.Day.SATURDAY};
        return days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Seconds and milliseconds are zeroed so the result can equal a scheduled trigger time
     * exactly.
     */
    private static Calendar todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Each alarm is stored with its own init and deactivate, so successive calls get ids 1, 2, 3
     * in call order.
     */
    private Alarm store(boolean active, int hour, int minute, Alarm.Day... days) {
        Alarm alarm = new Alarm();
        alarm.setAlarmActive(active);
        alarm.setAlarmTime(todayAt(hour, minute));
        alarm.setDays(days);
        Database.init(context);
        Database.create(alarm);
        Database.deactivate();
        return alarm;
    }

    /**
     * The receiver runs on the main looper, so the looper is idled before peeking. The result is
     * null when no alarm is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm broadcast() {
        context.sendBroadcast(new Intent(context, AlarmServiceBroadcastReceiver.class), null);
        ShadowLooper.idleMainLooper();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void alarmWhoseTimePassedTodayIsSetForItsDayNextWeek() {
        // Today at 11:00 is already about an hour past, so the next run is the same weekday a week
        // later: today at 11:00 plus 7 days.
        store(true, 11, 0, today());

        ShadowAlarmManager.ScheduledAlarm scheduled = broadcast();

        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        Calendar expected = todayAt(11, 0);
        expected.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(expected.getTimeInMillis(), scheduled.getTriggerAtMs());
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmAlertBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((Alarm) intent.getSerializableExtra("alarm")).getId());
    }

    @Test
    public void earliestActiveAlarmIsSetAndSwitchingAllOffCancelsIt() {
        // The inactive 12:30 alarm would come first but must be skipped. The 11:00 daily alarm
        // next runs tomorrow, so the active alarm for today at 13:00, with id 3, is the earliest.
        store(false, 12, 30, Alarm.Day.values());
        store(true, 11, 0, Alarm.Day.values());
        Alarm next = store(true, 13, 0, today());

        ShadowAlarmManager.ScheduledAlarm scheduled = broadcast();

        assertEquals(todayAt(13, 0).getTimeInMillis(), scheduled.getTriggerAtMs());
        assertEquals(next.getId(), ((Alarm) shadowOf(scheduled.operation).getSavedIntent()
                .getSerializableExtra("alarm")).getId());

        // Every stored alarm is switched off, and the next broadcast must leave nothing scheduled,
        // so the previously set alarm has to be cancelled.
        Database.init(context);
        for (Alarm alarm : Database.getAll()) {
            alarm.setAlarmActive(false);
            Database.update(alarm);
        }
        Database.deactivate();
        assertNull(broadcast());
    }
}
