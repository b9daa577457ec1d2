/*
 * Drives MainActivity, RadioService and ViewActivity through their real views under Robolectric.
 * Each test checks the results in the service binder, the stored Settings, the audio and telephony
 * shadows, and the stream paths the local StationServer records. setUp builds a new AppHost for
 * every test and tearDown stops its server. Each test calls launch() before it touches activity or
 * binder(). Time moves only when the test pumps the host, so each wait after a tap is sized to the
 * app's own delays. lastStream() then reads the most recent request the server saw.
 */
package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.RegionInfoModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogSleep;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.stub.StationServer;
import ru.branerio.dacha.views.CircleGallery;
import ru.branerio.dacha.views.app.SeekView1;

/** The radio jobs, each through the app as a user drives it, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
    /**
     * Robolectric's application; Settings, DatabaseHelper and the system services are all obtained
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StationServer server;
    /**
     * Supplies the server, pumps the app's clock and hands out the running service through
     * service(RadioService.class).
     */
    private AppHost host;
    /**
     * Kept so a test can take the activity through pause, stop and destroy and then relaunch it,
     * as the station-choice test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        server.stop();
    }

    private void launch() {
        // setup() takes the activity through create, start, resume and visible. launch()
        // overwrites controller and activity, so a relaunch gives a fresh MainActivity that has to
        // read persisted state.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the stations load, then the service takes the chosen one after its 900 ms
        host.pumpFor(2500);
    }

    private RadioService.MyBinder binder() {
        // Only meaningful after launch() has set activity.
        return activity.getBinder();
    }

    /** A finger down and up at the middle of the view (PlayerButton takes its clicks from touches). */
    private void tap(View view) {
        touch(view, MotionEvent.ACTION_UP);
    }

    /** Down at the view's middle, then UP, or CANCEL as when the parent takes the gesture over. */
    private void touch(View view, int end) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // These are the view's centre in screen coordinates. For example, a 100x40 view at (20,
        // 300) gives x = 70 and y = 320.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events share downTime 0; the end event is stamped 10 ms later, so it reads as a
        // short press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, end, x, y, 0));
        // A single pump lets the handlers posted by the click run before the caller asserts.
        host.pump();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int iconRes(ImageView view) {
        // Compares icons by the resource id the shadow recorded when the drawable was created.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps play; the first play of the run waits out the pre-roll ad, then the stream loads. */
    private void play() {
        tap(activity.findViewById(R.id.play));
        // The same 3500 ms wait follows every play in a test, whether or not the ad plays.
        host.pumpFor(3500);
    }

    private String lastStream() {
        // Returns null when the server has seen no stream request yet. Otherwise it returns the
        // last recorded path, query string included, as the "?UID=" checks rely on.
        return server.streams().isEmpty() ? null : server.streams().get(server.streams().size() - 1);
    }

    /** Swipes the gallery on to the station at list index i and waits out the debounces. */
    private void chooseStation(int i) {
        CircleGallery gallery = (CircleGallery) activity.findViewById(R.id.stationsView);
        // i is the station list index, the same one Settings.getSelectedStation returns later (2
        // in the first test).
        gallery.setCenterSelection(3, i);
        host.pumpFor(2000);
    }

    /** The notification's own view, as the system would show it. */
    private View notificationView() {
        // Takes the last foreground notification from the service's shadow and inflates its
        // RemoteViews into a throwaway parent. Each call inflates the current last one, which is
        // why the tests call it again after every click.
        Notification n = shadowOf(host.service(RadioService.class)).getLastForegroundNotification();
        return n.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void stationsLoadAndTheChoiceSwitchesStreamAndIsKept() {
        launch();
        CircleGallery gallery = (CircleGallery) activity.findViewById(R.id.stationsView);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The first launch starts on the station named Дача.
        assertEquals("Дача", binder().getStationName());
        play();
        // Switches while playing, so the service has to move to the new station's stream.
        chooseStation(2);
        // Extra time for the service to request the new stream after the switch.
        host.pumpFor(1500);
        assertEquals("Дача Ретро", binder().getStationName());
        assertTrue(lastStream(), lastStream().startsWith("/streams/3330/"));
        // Tears the activity down fully, so the relaunch below can learn the station only from
        // stored Settings.
        controller.pause().stop().destroy();
        launch();
        assertEquals(2, Settings.create(app).getSelectedStation());
        assertEquals("Дача Ретро", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void playShowsServerSongEverywhereAndStopStops() throws Exception {
        launch();
        // A DOWN followed by CANCEL, as when a scrolling parent takes the gesture, must not count
        // as a click.
        touch(activity.findViewById(R.id.play), MotionEvent.ACTION_CANCEL);
        assertFalse(binder().isPlaying());
        play();
        assertTrue(binder().isPlaying());
        String stream = lastStream();
        // The default quality gives the 64 path, and the request carries both UID and ID query
        // parameters.
        assertTrue(stream, stream.startsWith("/streams/3321/64?UID=") && stream.contains("&ID="));
        String band = binder().getBandName();
        assertFalse(band.isEmpty());
        // The band and song on screen, and below in the notification, must match what the binder
        // reports.
        assertEquals(band, text(activity.getWindow().getDecorView(), R.id.bandName));
        assertEquals(binder().getSongName(), text(activity.getWindow().getDecorView(), R.id.songName));
        assertEquals(band, text(notificationView(), R.id.bandName));
        // A second tap on the same button stops playback and clears the band label to the empty
        // string.
        tap(activity.findViewById(R.id.play));
        assertFalse(binder().isPlaying());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.bandName));
    }

    @Test
    public void notificationActionsReachTheService() {
        launch();
        play();
        // The play action toggles: it pauses while playing, and when clicked again it requests the
        // stream anew.
        notificationView().findViewById(R.id.action_play).performClick();
        host.pump();
        assertFalse(binder().isPlaying());
        // The number of stream requests so far; resuming must add a new request.
        int asked = server.streams().size();
        notificationView().findViewById(R.id.action_play).performClick();
        host.pumpFor(1500);
        assertTrue(binder().isPlaying());
        assertTrue(server.streams().size() > asked);
        // Stop both halts playback and finishes MainActivity.
        notificationView().findViewById(R.id.action_stop).performClick();
        host.pump();
        assertFalse(binder().isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qualitySwitchStoresAndRestartsOnTheOtherStream() {
        launch();
        play();
        assertTrue(lastStream().startsWith("/streams/3321/64?"));
        // One click moves from the default to QUALITY_HIGH, stores it and restarts on the 128
        // path.
        activity.findViewById(R.id.quality).performClick();
        host.pumpFor(1500);
        assertEquals(RadioService.QUALITY_HIGH, Settings.create(app).getQuality());
        assertTrue(lastStream(), lastStream().startsWith("/streams/3321/128?"));
    }

    @Test
    public void volumeViewsSetTheStreamAndFollowTheKeys() throws Exception {
        launch();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ImageView icon = (ImageView) activity.findViewById(R.id.iconVolume);
        // Starts at 5, so the mute toggle has a non-zero level to restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The first click mutes to 0 and shows ic_volume; the second click restores the 5 set
        // before muting.
        activity.findViewById(R.id.iconVolume).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume, iconRes(icon));
        activity.findViewById(R.id.iconVolume).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        SeekView1 volume = (SeekView1) activity.findViewById(R.id.volume);
        // Reads the screen's private listener by reflection and wraps it. Every progress value is
        // then recorded and still reaches the screen.
        SeekView1.ProgressListener screen = (SeekView1.ProgressListener) field(volume, "listener");
        List<Integer> heardVolumes = new ArrayList<>();
        volume.setListener(p -> { heardVolumes.add(p); screen.onProgress(p); });
        View sensor = activity.findViewById(R.id.touchSensorView);
        int[] at = new int[2];
        sensor.getLocationOnScreen(at);
        // x is the sensor's last pixel on the right. For example, width 300 at screen x 10 gives x
        // = 309, so the thumb lands at the top of the range.
        float x = at[0] + sensor.getWidth() - 1, y = at[1] + sensor.getHeight() / 2f;
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // After the drag ends at the right edge, the stream volume, the bar's progress field and
        // the highest reported value all equal getStreamMaxVolume.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max, field(volume, "progress"));
        assertEquals(max, (int) Collections.max(heardVolumes));
        // dragged left past the track's start: the volume and the bar go to 0
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 0, y, 0));
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, field(volume, "progress"));
        // a tap sets the volume where it puts the thumb
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // No MOVE comes between DOWN and UP, yet the volume still goes to the maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The window lowers the stream on the key; the radio screen reads it back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The key goes to the activity rather than to a view. The stream is already 0 beforehand,
        // so afterwards the icon must be ic_volume and the bar's progress 0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(R.drawable.ic_volume, iconRes(icon));
        // The bar is looked up again by id and read by reflection, as in the drag checks.
        assertEquals(0, field(activity.findViewById(R.id.volume), "progress"));
    }

    @Test
    public void sleepTimerStopsTheRadioWhenItsMinutesRunOut() {
        launch();
        play();
        // Opens DialogSleep, which is looked up below by its TAG in the activity's fragment
        // manager.
        tap(activity.findViewById(R.id.timer));
        DialogSleep dialog = (DialogSleep) activity.getSupportFragmentManager().findFragmentByTag(DialogSleep.TAG);
        assertNotNull(dialog);
        ((DiscreteSeekBar) dialog.getDialog().findViewById(R.id.seekbar)).setProgress(2);
        // Confirming stores the 2 minutes as Settings.getAutoStop and switches the timer icon to
        // ic_timer_active.
        dialog.getPositive().performClick();
        host.pump();
        assertEquals(2, Settings.create(app).getAutoStop());
        ImageView timerIcon = (ImageView) activity.findViewById(R.id.timer).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_timer_active, iconRes(timerIcon));
        // two minutes in the service's 7 s polling steps, each poll answered before the next
        for (int s = 0; s < 126; s += 7) {
            // The loop runs for s = 0, 7, …, 119: 18 steps of 7 s, 126 s in all, just over the 120
            // s of two minutes.
            ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
            host.pump();
        }
        assertFalse(binder().isPlaying());
        // Once the timer fires, the stored minutes are reset to 0.
        assertEquals(0, Settings.create(app).getAutoStop());
    }

    @Test
    public void callPausesTheRadioAndItResumesAfter() {
        launch();
        play();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing, and then off-hook, both keep the radio paused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.pump();
        assertFalse(binder().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        host.pump();
        assertFalse(binder().isPlaying());
        // The number of stream requests before the call ends; going idle must add one within 500
        // ms.
        int asked = server.streams().size();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.pumpFor(500);
        assertTrue(binder().isPlaying());
        assertTrue(server.streams().size() > asked);

        // a destroyed service no longer follows calls: nothing starts the stream after one
        host.service(RadioService.class).onDestroy();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.pump();
        asked = server.streams().size();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.pumpFor(500);
        // Equal counts show that no stream was requested after this call.
        assertEquals(asked, server.streams().size());
    }

    @Test
    public void regionalStationPlaysTheNearestActiveRegionStream() {
        // Location is granted before launch so the app can take the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        launch();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // beside the inactive southern region: the nearest active one is the central region 2
        here.setLatitude(45.1);
        here.setLongitude(38.9);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix goes to the location listeners, and the pump lets the app process it
        // before the station switch.
        shadowOf(lm).simulateLocation(here);
        host.pump();
        // List index 1 is the station whose streams live under /streams/3326/, including its
        // /region/<n> path.
        chooseStation(1);
        play();
        assertTrue(lastStream(), lastStream().startsWith("/streams/3326/region/2?UID="));

        // with no active region it plays the station's own stream
        DatabaseHelper db = DatabaseHelper.get(app);
        // Marks every stored region inactive, updating each row in the database.
        for (RegionInfoModel region : db.getAllRegionInfoModel()) db.updateRegionInfoModel(region.setStreamActive(false));
        // Play toggles, so the first tap stops the running stream. The second starts it again and
        // picks the stream anew, now with no active region.
        play();
        play();
        assertTrue(lastStream(), lastStream().startsWith("/streams/3326/") && !lastStream().contains("/region/"));
    }

    @Test
    public void regionalStationWithoutLocationPlaysItsOwnStream() {
        launch();
        chooseStation(1);
        play();
        // Without location permission, there is no fix to pick a region by.
        assertTrue(lastStream(), lastStream().startsWith("/streams/3326/")
                && !lastStream().startsWith("/streams/3326/region/"));
    }

    @Test
    public void firstNewsOpensWithMiniRadioThatStopsAndGoesBack() {
        launch();
        play();
        // Extra time for the news to load after the stream starts.
        host.pumpFor(1500);
        // The click starts ViewActivity with the news ID in the "ID" extra. Robolectric only
        // records the intent, so the test builds the activity from it.
        activity.findViewById(R.id.newsInsideView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Новость 1", text(activity.getWindow().getDecorView(), R.id.newsTitle));
        assertEquals(1001, intent.getIntExtra("ID", 0));
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        host.pump();
        // The mini player in ViewActivity shows the same band as the service binder.
        View mini = view.findViewById(R.id.miniRadio);
        assertEquals(binder().getBandName(), text(mini, R.id.bandName));
        mini.findViewById(R.id.play).performClick();
        host.pump();
        assertFalse(binder().isPlaying());
        // The up button finishes ViewActivity and leaves MainActivity on FragmentRadio.
        mini.findViewById(R.id.up).performClick();
        host.pumpFor(200);
        assertTrue(view.isFinishing());
        assertTrue(activity.getNavigationProcessor().currentFragmnetIs("FragmentRadio"));
    }

    /**
     * getDeclaredField looks only at o's own class, not its superclasses, so name must be declared
     * by o's runtime class.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
