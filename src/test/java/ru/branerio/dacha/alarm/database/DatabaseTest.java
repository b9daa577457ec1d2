/*
 * Writes Alarm objects through the static Database and reads them back. Every batch of calls is
 * wrapped in init and deactivate, and the database is reopened between writing and reading, so the
 * test checks what was stored rather than what is held in memory. It checks that ids start at 1 in
 * creation order, that fields round-trip, and that update and deleteEntry change the stored rows.
 */
package ru.branerio.dacha.alarm.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import ru.branerio.dacha.alarm.Alarm;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {

    @Test
    public void storesAlarmsInIdOrderAndDeletesOne() {
        Alarm main = new Alarm();
        main.setAlarmActive(false);
        main.setVibrate(true);
        main.setAlarmTonePath("");
        // The days are given out of week order, Saturday before Monday, and are expected back in
        // the same order, so the stored order is the order that was set.
        main.setDays(new Alarm.Day[]{Alarm.Day.SATURDAY, Alarm.Day.MONDAY});
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 5);
        main.setAlarmTime(time);
        Alarm reminder = new Alarm();
        reminder.setAlarmTonePath("42");

        Database.init(RuntimeEnvironment.getApplication());
        Database.create(main);
        Database.create(reminder);
        Database.deactivate();

        Database.init(RuntimeEnvironment.getApplication());
        List<Alarm> alarms = Database.getAll();
        Database.deactivate();
        assertEquals(2, alarms.size());
        Alarm read = alarms.get(0);
        // The first alarm created gets id 1, and the second is read back at index 1.
        assertEquals(1, read.getId());
        assertFalse(read.getAlarmActive());
        assertEquals(true, read.getVibrate());
        assertEquals("07:05", read.getAlarmTimeString());
        assertArrayEquals(new Alarm.Day[]{Alarm.Day.SATURDAY, Alarm.Day.MONDAY}, read.getDays());
        assertEquals("42", alarms.get(1).getAlarmTonePath());

        read.setAlarmActive(true);
        // After the update, only Monday remains and the alarm is active.
        read.removeDay(Alarm.Day.SATURDAY);
        Database.init(RuntimeEnvironment.getApplication());
        Database.update(read);
        // The second alarm is deleted through its record as read back, whose id is 2.
        Database.deleteEntry(alarms.get(1));
        alarms = Database.getAll();
        Database.deactivate();
        assertEquals(1, alarms.size());
        assertEquals(true, alarms.get(0).getAlarmActive());
        assertArrayEquals(new Alarm.Day[]{Alarm.Day.MONDAY}, alarms.get(0).getDays());
    }
}
