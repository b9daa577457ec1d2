/*
 * Drives the alarm screen and programme reminders through the app's own activities under
 * Robolectric, against a local StationServer. Each test gets a new AppHost in setUp, which starts
 * the server, and tearDown stops it. Helpers open screens through drawer clicks, set reminders
 * through ViewActivity's alarm menu and its lead-time dialog, read alarms back from the alarm
 * Database, and fire the earliest AlarmManager alarm by sending its PendingIntent. The tests check
 * what survives an activity restart, what the reminder list shows and deletes, what a fired alarm
 * plays or posts, and how the screen fills in when its background loads are held back.
 */
package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.alarm.Alarm;
import ru.branerio.dacha.alarm.database.Database;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.fragments.FragmentPrograms;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.fragments.FragmentAlarmss;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.stub.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StationServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // AppHost's constructor starts the server, points Settings at it and registers
        // RadioService's binder for bindService. That all has to happen before any activity is
        // built.
        host = new AppHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        // The server is taken from the host, so every test stops the server it started.
        server.stop();
    }

    /**
     * launch pumps MainActivity's start, and choose pumps again after the drawer click, so the
     * alarms fragment is attached before callers look it up by tag.
     */
    private MainActivity openAlarms() {
        MainActivity activity = host.launch();
        host.choose(activity, FragmentAlarmss.POSITION);
        return activity;
    }

    /** Sets a reminder the way the programme screen does: its alarm action, then a lead time. */
    private void remind(MainActivity activity, int programId) {
        // ViewActivity.start only records the intent on the activity's shadow. It is taken back
        // and built by hand, because Robolectric does not launch activities that are started this
        // way.
        ViewActivity.start(activity, ViewActivity.ViewType.PROGRAM, programId);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        host.pump();
        // clickMenuItem returns true only when the menu handled action_alarm. The pump that
        // follows lets the time dialog's fragment commit so it can be found by tag.
        assertTrue(shadowOf(view).clickMenuItem(R.id.action_alarm));
        host.pump();
        DialogFragment dialog = (DialogFragment) view.getSupportFragmentManager().findFragmentByTag("DialogSelectTime");
        // Row 1 of the lead-time list is the choice made for every reminder in these tests.
        shadowOf((ListView) dialog.getDialog().findViewById(R.id.list)).performItemClick(1);
        host.pump();
        // Finishing the view leaves the calling MainActivity as the only screen that later steps
        // drive.
        view.finish();
    }

    /** Opens the programmes screen, which loads them, and gives those with air times. */
    private List<ProgramModel> programmesWithIntervals(MainActivity activity) {
        // Choosing the programmes screen is what loads the programmes into the database, so the
        // read below sees them.
        host.choose(activity, FragmentPrograms.POSITION);
        List<ProgramModel> withIntervals = new ArrayList<>();
        // A programme counts as having air times only when its intervals string is longer than two
        // characters. A null value or one of two characters or fewer is skipped.
        for (ProgramModel p : DatabaseHelper.get(app).getPrograms())
            if (p.intervals != null && p.intervals.length() > 2) withIntervals.add(p);
        return withIntervals;
    }

    private static List<String> shownReminders(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The first and last adapter rows are left out as header and footer. With 4 rows, the
        // titles come from rows 1 and 2.
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            // Passing a null convertView builds a fresh row each time, so the title read does not
            // depend on any laid-out state.
            View row = adapter.getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private List<Alarm> storedAlarms() {
        // The alarm Database is opened only around this read and deactivated straight after.
        Database.init(app);
        List<Alarm> alarms = Database.getAll();
        Database.deactivate();
        return alarms;
    }

    private static Fragment alarms(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(FragmentAlarmss.TAG);
    }

    @Test
    public void mainAlarmSettingsSurviveARestart() {
        MainActivity activity = openAlarms();
        View screen = alarms(activity).getView();
        TextView time = (TextView) screen.findViewById(R.id.alarmTime);
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        // updateTime followed by the positive button runs the picker's listener with 7:35. After
        // the restart that time shows with a two-digit hour.
        picker.updateTime(7, 35);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        ((SwitchCompat) screen.findViewById(R.id.switchCompat)).setChecked(true);
        // Clicking toggles Sunday. After the restart Sunday is unselected and missing from the day
        // text, so it started out selected.
        screen.findViewById(R.id.sunday).performClick();
        ((CheckBox) screen.findViewById(R.id.checkBoxVibrate)).setChecked(true);
        screen.findViewById(R.id.titleStation).performClick();
        host.pump();
        DialogFragment dialog = (DialogFragment)
                alarms(activity).getChildFragmentManager().findFragmentByTag("DialogSelectStation");
        ListView stations = (ListView) dialog.getDialog().findViewById(R.id.list);
        // Station row 1 is picked. The assertion after the restart expects stored alarm station 1,
        // so the row index is the station index.
        shadowOf(stations).performItemClick(1);
        host.pump();
        // The station name is read before finishing so it can be compared after the restart.
        String stationName = ((TextView) screen.findViewById(R.id.titleStation)).getText().toString();
        activity.finish();

        // A new MainActivity is built here, so each value checked below has to come from storage.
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

    @Test
    public void remindersShowInTheListAndASwipeDeletesOne() {
        MainActivity activity = host.launch();
        List<ProgramModel> withIntervals = programmesWithIntervals(activity);
        ProgramModel first = withIntervals.get(0);
        ProgramModel second = withIntervals.get(1);
        remind(activity, first.id);
        remind(activity, second.id);

        host.choose(activity, FragmentAlarmss.POSITION);
        ListView list = (ListView) alarms(activity).getView().findViewById(R.id.listView);
        assertEquals(Arrays.asList(first.name, second.name), shownReminders(list));
        // Reminders keep their programme's id in the alarm's tone path. Matching on that counts
        // the stored alarms that belong to the first programme.
        int firstAlarms = 0;
        for (Alarm a : storedAlarms())
            if (a.getAlarmTonePath().equals(String.valueOf(first.id))) firstAlarms++;
        assertTrue(firstAlarms > 0);

        // Row 1 is the first reminder. Its last child holds the delete control, and clicking that
        // control's first child stands in for the swipe.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0).performClick();
        host.pump();

        assertEquals(Arrays.asList(second.name), shownReminders(list));
        // Both the DatabaseHelper alarm table and the alarm Database have to drop the first
        // reminder; only the second one remains.
        assertEquals(1, DatabaseHelper.get(app).getAlarms().size());
        for (Alarm a : storedAlarms())
            assertFalse(a.getAlarmTonePath().equals(String.valueOf(first.id)));
    }

    private void fireNextAlarm() throws Exception {
        // peekNextScheduledAlarm gives the earliest scheduled alarm. Sending its operation
        // delivers it at once without moving the clock, and the pump runs any service it starts.
        // With nothing scheduled, the call fails with a NullPointerException.
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(manager).peekNextScheduledAlarm().operation.send();
        host.pump();
    }

    @Test
    public void mainAlarmPlaysTheAlarmStationAndAReminderPostsItsNotification() throws Exception {
        MainActivity activity = openAlarms();
        // The alarm station is written straight into Settings before the switch turns on. The
        // played station is then checked against index 2 of the stored stations.
        Settings.create(app).setAlarmStation(2);
        SwitchCompat on = (SwitchCompat) alarms(activity).getView().findViewById(R.id.switchCompat);
        on.setChecked(true);
        host.pump();

        fireNextAlarm();

        // host.service returns the same RadioService instance that bindService handed out, so its
        // binder shows what the alarm started.
        RadioService radio = host.service(RadioService.class);
        assertTrue(radio.myBinder.isPlaying());
        assertEquals(DatabaseHelper.get(app).getStations().get(2).id, radio.myBinder.getStation().id);
        // Вибрация is off by default, so the alarm's notification does not vibrate; ticked, it does.
        // From Android 8 that is its channel's part, and it shows only on a channel that exists.
        assertFalse(channel("Будильник").shouldVibrate());
        ((CheckBox) alarms(activity).getView().findViewById(R.id.checkBoxVibrate)).setChecked(true);
        // The alarm is fired again because the channel's vibration is read only when the
        // notification is posted.
        fireNextAlarm();
        assertTrue(channel("Будильник").shouldVibrate());

        // With the main alarm off, the next scheduled alarm is the reminder's, so this fire posts
        // the programme notification.
        on.setChecked(false);
        remind(activity, programmesWithIntervals(activity).get(0).id);

        fireNextAlarm();

        assertNotNull(notification(app.getString(R.string.program_soon)));
    }

    @Test
    public void alarmsShownBeforeTheirLoadFillInWhenItEndsAndTheHeaderRowOpensNothing() {
        // A slow device: the background reads have not run when the screen is picked.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now waits in this executor until runAll, so the screen is checked while
        // its loads are still pending.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Station 7 is stored as an index that the test expects to fall outside the station list.
        Settings.create(app).setAlarmStation(7);
        MainActivity activity = openAlarms();
        View screen = alarms(activity).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        // Five rounds are run because a finished load may post to the main thread and start
        // further tasks, which need their own runAll.
        for (int i = 0; i < 5; i++) {
            background.runAll();
            host.pump();
        }
        // The saved station is out of range, so the first one takes its place.
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.workView).getVisibility());
        // The fallback is written back to Settings as index 0, not only shown on screen.
        assertEquals(0, Settings.create(app).getAlarmStation());
        assertEquals(DatabaseHelper.get(app).getStations().get(0).name,
                ((TextView) screen.findViewById(R.id.titleStation)).getText().toString());
        // With no days saved, all seven appear in the day text.
        assertEquals("Пн Вт Ср Чт Пт Сб Вс", ((TextView) screen.findViewById(R.id.daysOfWeekTextView)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.extendedContainer).getVisibility());

        // Activities started so far are drained first, so a null after the header click means that
        // click launched nothing.
        ListView list = (ListView) screen.findViewById(R.id.listView);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reminderBeforeAnythingPlayedIsPostedOnAChannel() throws Exception {
        MainActivity activity = host.launch();
        // No station has played in this test, so the reminder's notification alone has to set up
        // its channel.
        remind(activity, programmesWithIntervals(activity).get(0).id);
        fireNextAlarm();
        assertNotNull(channel(app.getString(R.string.program_soon)));
    }

    /** The channel of the posted notification with this title, or null where it names none that exists. */
    private NotificationChannel channel(String title) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling notification(title) directly means a missing notification ends in a
        // NullPointerException rather than a null channel.
        return notifications.getNotificationChannel(notification(title).getChannelId());
    }

    /** The posted notification with this title, or null. */
    private Notification notification(String title) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // String.valueOf turns a missing title into the text null, so a notification without one
        // compares false instead of throwing.
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }
}
