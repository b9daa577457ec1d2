/*
 * Checks that AlarmModel.save turns each interval of a ProgramModel into a stored Alarm set the
 * given number of minutes earlier, on that interval's day and with the programme id as its tone
 * path. It then checks that remove deletes these alarms and keeps the rest. A plain alarm with an
 * empty tone path is created first, takes index 0, and must survive the removal.
 */
package ru.branerio.dacha.db.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.branerio.dacha.alarm.Alarm;
import ru.branerio.dacha.alarm.database.Database;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmModelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<Alarm> stored(Context context) {
        Database.init(context);
        List<Alarm> alarms = Database.getAll();
        Database.deactivate();
        return alarms;
    }

    @Test
    public void programmeRemindersAreSavedPerIntervalAndRemovedWithIt() {
        Alarm main = new Alarm();
        main.setAlarmTonePath("");
        Database.init(context);
        Database.create(main);
        Database.deactivate();

        ProgramModel programme = new ProgramModel();
        programme.id = 9;
        // The programme has three intervals: Monday 8:00 and 20:30, and Sunday 10:10. The Sunday
        // reminder is expected first among the stored reminders, although it is written last.
        programme.intervals = "{MONDAY:[{FROM:{HOUR:8,MINUTE:0}},{FROM:{HOUR:20,MINUTE:30}}],"
                + "SUNDAY:[{FROM:{HOUR:10,MINUTE:10}}]}";
        AlarmModel model = new AlarmModel();
        model.id = 9;
        // With before = 15: 10:10 gives 09:55, 8:00 gives 07:45, and 20:30 gives 20:15.
        model.before = 15;

        model.save(context, programme);

        List<Alarm> alarms = stored(context);
        assertEquals(4, alarms.size());
        assertEquals("09:55", alarms.get(1).getAlarmTimeString());
        assertArrayEquals(new Alarm.Day[]{Alarm.Day.SUNDAY}, alarms.get(1).getDays());
        assertEquals("07:45", alarms.get(2).getAlarmTimeString());
        assertEquals("20:15", alarms.get(3).getAlarmTimeString());
        assertArrayEquals(new Alarm.Day[]{Alarm.Day.MONDAY}, alarms.get(3).getDays());
        // The tone path "9" holds the programme id.
        assertEquals("9", alarms.get(3).getAlarmTonePath());

        // Only the plain alarm with the empty tone path may remain after removing programme 9's
        // reminders.
        model.remove(context, 9);

        alarms = stored(context);
        assertEquals(1, alarms.size());
        assertEquals("", alarms.get(0).getAlarmTonePath());
    }
}
