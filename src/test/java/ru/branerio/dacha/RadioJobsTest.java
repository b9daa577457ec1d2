package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.stub.StationServer;
import ru.branerio.dacha.views.CircleGallery;

/** The radio jobs of issue 8, each through the app as a user drives it, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StationServer server;
    private AppHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StationServer.start();
        Settings.create(app).setServerUrl(server.url());
        host = new AppHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.pumpFor(1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RadioService.MyBinder binder() {
        return activity.getBinder();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.pump();
    }

    /** A finger down and up at the middle of the view (PlayerButton takes its clicks from touches). */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        host.pump();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps play; the first play of the run waits out the pre-roll ad, then the stream loads. */
    private void play() {
        tap(activity.findViewById(R.id.play));
        host.pumpFor(3500);
    }

    /** The address the service's player opened (player, its media player, its media source). */
    private String playingUrl() throws Exception {
        Object player = field(host.service(RadioService.class), "player");
        Object media = field(player, "mediaPlayer");
        if (media == null) return null;
        return String.valueOf(field(field(media, "mediaSource"), "uri"));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void playShowsServerSongAndStopStops() throws Exception {
        play();
        assertTrue(binder().isPlaying());
        System.out.println("URL " + server.streams());
        System.out.println("T " + text(R.id.bandName) + " / " + text(R.id.songName) + " b " + binder().getBandName());
        assertFalse(text(R.id.bandName).isEmpty());
        assertEquals(binder().getBandName(), text(R.id.bandName));
        tap(activity.findViewById(R.id.play));
        assertFalse(binder().isPlaying());
    }
}
