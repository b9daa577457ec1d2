/*
 * Opens SettingsActivity the way a user does, from MainActivity's menu. Each settings row is then
 * checked against the stored Settings and UserInfo, the push tokens and stream requests the server
 * records, and the intents the screen starts. launchSettings picks up the intent MainActivity
 * records for the menu choice and builds SettingsActivity from it, since Robolectric only records
 * started activities. settings() finds the settings fragment in R.id.container. Every test gets a
 * new AppHost in setUp, and tearDown stops its server.
 */
package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.poloniumarts.social.SocialNetwork;

import java.util.Arrays;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.SettingsActivity;
import ru.branerio.dacha.fragments.FragmentSettings;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.data.UserInfo;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogAuth;
import ru.branerio.dacha.dilaog.DialogSocial;
import ru.branerio.dacha.stub.StationServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Robolectric's application; Settings, UserInfo, DatabaseHelper and the connectivity service
     * are read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StationServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the app and opens Settings from its menu. */
    private SettingsActivity launchSettings() {
        MainActivity main = host.launch();
        // The menu choice only records an intent in MainActivity's shadow; the next line reads it
        // back.
        host.choose(main, FragmentSettings.POSITION);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Lets the fragment's posted work finish before the caller looks at its rows.
        host.pump();
        return activity;
    }

    /**
     * Each call launches MainActivity and a new SettingsActivity, so the returned view shows what
     * is stored at that moment.
     */
    private View openSettings() {
        return settings(launchSettings()).getView();
    }

    private static Fragment settings(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void accountRowLogsInAndOutAndFollowsUserInfo() {
        SettingsActivity activity = launchSettings();
        View account = settings(activity).getView().findViewById(R.id.accountView);
        // While logged out, the row's alarmTime text holds the account title and subTitle holds
        // the account subtitle.
        assertEquals(app.getString(R.string.settings_account_title), text(account, R.id.alarmTime));
        assertEquals(app.getString(R.string.settings_account_subtitle), text(account, R.id.subTitle));
        account.performClick();
        host.pump();
        // DialogAuth is a child fragment of the settings fragment, so it is looked up in the child
        // manager rather than the activity's.
        DialogAuth dialog = (DialogAuth) settings(activity).getChildFragmentManager().findFragmentByTag(DialogAuth.TAG);
        android.app.Dialog window = dialog.getDialog();
        ((EditText) window.findViewById(R.id.nameEdit)).setText("Anna");
        ((EditText) window.findViewById(R.id.emailEdit)).setText("anna@example.org");
        ((EditText) window.findViewById(R.id.phoneEdit)).setText("+70000000001");
        // Sending stores the user in UserInfo, and the pump lets that finish before the screen
        // closes.
        window.findViewById(R.id.send).performClick();
        host.pump();
        activity.finish();

        // a new screen reads the row from the stored UserInfo
        account = openSettings().findViewById(R.id.accountView);
        // A logged-in row shows the logout title and an empty subtitle.
        assertEquals(app.getString(R.string.settings_account_title_logout), text(account, R.id.alarmTime));
        assertEquals("", text(account, R.id.subTitle));
        // Clicking the row while logged in logs out, and the same row view updates without
        // reopening the screen.
        account.performClick();
        host.pump();
        assertFalse(UserInfo.create(app).getLoggedIn());
        assertEquals(app.getString(R.string.settings_account_title), text(account, R.id.alarmTime));
        assertEquals(app.getString(R.string.settings_account_subtitle), text(account, R.id.subTitle));
    }

    @Test
    public void pushOnRegistersTheTokenWithTheServerAndOffIsStored() {
        View screen = openSettings();
        // Turning push on gets a device token, sends it to the server and marks it delivered.
        screen.findViewById(R.id.alarmSwitchView).performClick();
        host.pump();
        Settings settings = Settings.create(app);
        assertTrue(settings.getPush());
        assertFalse(settings.getPushDeviceToken().isEmpty());
        // The server must have received exactly that one token.
        assertEquals(Arrays.asList(settings.getPushDeviceToken()), server.pushTokens());
        assertTrue(settings.getPushStatusDelivered());

        // Turning push off is checked through a reopened screen, which must read the switch state
        // back from Settings.
        screen.findViewById(R.id.alarmSwitchView).performClick();
        host.pump();
        assertFalse(settings.getPush());
        assertFalse(openSettings().findViewById(R.id.alarmSwitchView).<android.support.v7.widget.SwitchCompat>findViewById(R.id.switchCompat).isChecked());
    }

    /** A press and release at the view's centre on screen (the player buttons take no performClick). */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Calls onTouchEvent directly, bypassing dispatchTouchEvent and any touch listeners. Both
        // events use the current uptime as down time and event time.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void wiFiOnlyWithoutWiFiKeepsAutoPlaySilentAndPlayOpensWiFiSettings() {
        View screen = openSettings();
        // Both rows store their new value at once, since the assertions below run without a pump.
        screen.findViewById(R.id.autoPlaySwitchView).performClick();
        screen.findViewById(R.id.wiFiOnlySwitchView).performClick();
        assertTrue(Settings.create(app).getAutoPlay());
        assertTrue(Settings.create(app).getWiFiOnly());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile, not Wi-Fi, so the Wi-Fi-only setting applies.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // Even with auto-play on, this launch must neither play nor ask the server for a stream.
        MainActivity main = host.launch();
        assertFalse(main.getBinder().isPlaying());
        assertTrue(server.streams().isEmpty());

        // The play button is taken from the FragmentRadio fragment, found by its tag.
        View play = main.getSupportFragmentManager().findFragmentByTag("FragmentRadio").getView().findViewById(R.id.play);
        tap(play);
        host.pump();
        assertFalse(main.getBinder().isPlaying());
        // Instead of playing, the tap starts the system Wi-Fi settings action.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    private void share(SettingsActivity activity, int choice) {
        // Opens DialogSocial from the share row. Unlike DialogAuth, it sits in the activity's
        // fragment manager, and choice is the position clicked in its list.
        settings(activity).getView().findViewById(R.id.shareView).performClick();
        host.pump();
        DialogSocial dialog = (DialogSocial) activity.getSupportFragmentManager().findFragmentByTag(DialogSocial.TAG);
        shadowOf((ListView) dialog.getDialog().findViewById(R.id.list)).performItemClick(choice);
        host.pump();
    }

    @Test
    public void twitterRowOpensItsPageAndShareGoesThroughTheSocialDialog() {
        SettingsActivity activity = launchSettings();
        // The row starts an ACTION_VIEW intent to the network's own site.
        settings(activity).getView().findViewById(R.id.twitterWallView).performClick();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("twitter.com", twitter.getData().getHost());

        // wallPosts is a static list, cleared so that the assertion sees only the posts from this
        // share.
        SocialNetwork.wallPosts.clear();
        share(activity, 0);
        // The expected text is the selected station's shareAppMsg, looked up by the stored station
        // index.
        StationModel station = DatabaseHelper.get(app).getStations().get(Settings.create(app).getSelectedStation());
        assertEquals(Arrays.asList("1: " + station.shareAppMsg), SocialNetwork.wallPosts);

        // Item 2 posts nothing; it starts an ACTION_VIEW intent to a sharer URL.
        share(activity, 2);
        Intent sharer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sharer.getAction());
        assertTrue(sharer.getDataString().startsWith("http://www.facebook.com/sharer/sharer.php?u="));
    }
}
