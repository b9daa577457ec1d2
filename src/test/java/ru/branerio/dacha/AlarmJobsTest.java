package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTimePickerDialog;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.fragments.FragmentAlarmss;
import ru.branerio.dacha.fragments.MenuFragment;
import ru.branerio.dacha.stub.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StationServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = StationServer.start();
        Settings.create(app).setServerUrl(server.url());
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity openAlarms() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.pump();
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView list = menu.getList();
        list.getAdapter().getView(FragmentAlarmss.POSITION, null, list).performClick();
        host.pump();
        return activity;
    }

    private static Fragment alarms(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(FragmentAlarmss.TAG);
    }

    @Test
    public void mainAlarmSettingsSurviveARestart() {
        MainActivity activity = openAlarms();
        android.view.View screen = alarms(activity).getView();
        TextView time = (TextView) screen.findViewById(R.id.alarmTime);
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        picker.updateTime(7, 35);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        ((SwitchCompat) screen.findViewById(R.id.switchCompat)).setChecked(true);
        screen.findViewById(R.id.sunday).performClick();
        ((CheckBox) screen.findViewById(R.id.checkBoxVibrate)).setChecked(true);
        screen.findViewById(R.id.titleStation).performClick();
        host.pump();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                alarms(activity).getChildFragmentManager().findFragmentByTag("DialogSelectStation");
        ListView stations = (ListView) dialog.getDialog().findViewById(R.id.list);
        shadowOf(stations).performItemClick(1);
        host.pump();
        String stationName = ((TextView) screen.findViewById(R.id.titleStation)).getText().toString();
        activity.finish();

        activity = openAlarms();
        screen = alarms(activity).getView();
        assertEquals("07:35", ((TextView) screen.findViewById(R.id.alarmTime)).getText().toString());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.switchCompat)).isChecked());
        assertFalse(screen.findViewById(R.id.sunday).isSelected());
        assertTrue(screen.findViewById(R.id.monday).isSelected());
        assertEquals("Пн Вт Ср Чт Пт Сб", ((TextView) screen.findViewById(R.id.daysOfWeekTextView)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxVibrate)).isChecked());
        assertEquals(1, Settings.create(app).getAlarmStation());
        assertEquals(stationName, ((TextView) screen.findViewById(R.id.titleStation)).getText().toString());
    }
}
