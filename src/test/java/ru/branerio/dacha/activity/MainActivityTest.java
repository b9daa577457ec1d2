/*
 * Robolectric tests that drive MainActivity through an AppHost, which supplies the StationServer
 * and is used to launch the activity, pick menu entries by index and pump pending work. A fresh
 * host is built before each test, and its server is stopped after it. Most checks go through
 * assertShown, which needs the navigation processor and the fragment manager to agree that exactly
 * the expected tagged screen is visible. The tests cover menu navigation, back handling, Shout
 * commands, the play and volume icons, and autoplay on launch.
 */
package ru.branerio.dacha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import by.soldeto.lib.shout.Shout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.branerio.dacha.AppHost;
import ru.branerio.dacha.R;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.fragments.FragmentAbout;
import ru.branerio.dacha.fragments.FragmentContacts;
import ru.branerio.dacha.fragments.FragmentSettings;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.stub.StationServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Array order is the menu order for entries 0 to 5, since the menu test picks index i and
     * expects SCREENS[i] to be shown.
     */
    private static final String[] SCREENS = {"FragmentRadio", "FragmentNews", "FragmentPrograms",
            "FragmentDjs", "FragmentAlarms", "FragmentForYou"};

    private AppHost host;
    private StationServer server;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every tag in SCREENS must already be in the fragment manager; a missing one makes
     * findFragmentByTag return null and throws a NullPointerException instead of failing the
     * assertion.
     */
    private static void assertShown(MainActivity activity, String tag) {
        assertTrue(activity.getNavigationProcessor().currentFragmnetIs(tag));
        FragmentManager fm = activity.getSupportFragmentManager();
        for (String screen : SCREENS) {
            // The screen name is the failure message, so a failure names the fragment with the
            // wrong visibility; for tag "FragmentNews" only that fragment may be visible and the
            // other five must be hidden.
            assertEquals(screen, screen.equals(tag), !fm.findFragmentByTag(screen).isHidden());
        }
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity activity = host.launch();
        assertShown(activity, "FragmentRadio");
        // Counting down from 5 makes each pick switch away from a different screen and ends on
        // index 0, the radio screen.
        for (int i = 5; i >= 0; i--) {
            host.choose(activity, i);
            assertShown(activity, SCREENS[i]);
        }
        Class<?>[] activities = {ContactsActivity.class, SettingsActivity.class, AboutActivity.class};
        Class<?>[] screens = {FragmentContacts.class, FragmentSettings.class, FragmentAbout.class};
        // Entries 6 to 8 start separate activities instead of switching fragments, and i - 6
        // indexes the two parallel arrays; for example, 7 gives SettingsActivity and
        // FragmentSettings.
        for (int i = 6; i <= 8; i++) {
            host.choose(activity, i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(activities[i - 6].getName(), intent.getComponent().getClassName());
            // The recorded intent is not run on its own, so the target activity is built from it
            // to see which fragment it places in R.id.container.
            FragmentActivity started = Robolectric.buildActivity(
                    activities[i - 6].asSubclass(FragmentActivity.class), intent).setup().get();
            host.pump();
            Fragment screen = started.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i - 6], screen.getClass());
            // Opening another activity leaves the main activity's radio screen in place.
            assertShown(activity, "FragmentRadio");
        }
    }

    @Test
    public void backReturnsToRadioThenFinishes() {
        MainActivity activity = host.launch();
        host.choose(activity, 1);
        host.choose(activity, 3);
        // The screen shown, picked again, stays one step from the root.
        host.choose(activity, 3);
        // After three picks, one back press lands on the radio screen and not on screen 1, so back
        // goes to the root rather than through the pick history.
        activity.onBackPressed();
        host.pump();
        assertShown(activity, "FragmentRadio");
        assertFalse(activity.isFinishing());
        // A back press on the radio screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToMainShoutShowsRadioAndKillFinishes() {
        MainActivity activity = host.launch();
        host.choose(activity, 2);
        // A "BACK_TO_MAIN" shout sent while screen 2 is shown brings back the radio screen once
        // the host pumps the delivery.
        Shout.sendShout(activity, "BACK_TO_MAIN");
        host.pump();
        assertShown(activity, "FragmentRadio");
        // A RadioService.KILL shout finishes the activity.
        Shout.sendShout(activity, RadioService.KILL);
        host.pump();
        assertTrue(activity.isFinishing());
    }

    /**
     * The check relies on drawables loaded from the same resource sharing one constant state, so
     * assertSame tells whether the view shows that resource.
     */
    private static void assertImage(int resId, ImageView view) {
        assertSame(view.getContext().getDrawable(resId).getConstantState(), view.getDrawable().getConstantState());
    }

    @Test
    public void radioStatusShoutReachesTheRadioScreen() {
        MainActivity activity = host.launch();
        ImageView playIcon = (ImageView) activity.findViewById(R.id.play).findViewById(R.id.icon);
        assertImage(ThemesHelper.playResId, playIcon);
        // Starting play through the activity's binder must, after a pump, turn the play button
        // icon into the pause icon.
        activity.getBinder().play(true);
        host.pump();
        assertImage(ThemesHelper.pauseResId, playIcon);
    }

    @Test
    public void volumeKeyRefreshesTheRadioScreenVolumeIcon() {
        MainActivity activity = host.launch();
        ImageView iconVolume = (ImageView) activity.findViewById(R.id.iconVolume);
        // silent at start: the "volume" icon (the radio screen shows ic_volume at 0)
        assertImage(R.drawable.ic_volume, iconVolume);
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The stream volume is set to 5 directly, and the key-up handler is then called by hand;
        // at this level the test expects ic_volume_off.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertImage(R.drawable.ic_volume_off, iconVolume);
    }

    @Test
    public void autoPlayStartsTheRadioOnLaunch() {
        // Autoplay is saved before launch because the started activity must already be playing
        // when host.launch returns.
        Settings.create(RuntimeEnvironment.getApplication()).setAutoPlay(true);
        MainActivity activity = host.launch();
        assertTrue(activity.getBinder().isPlaying());
    }
}
