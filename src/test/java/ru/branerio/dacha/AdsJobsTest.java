/*
 * Drives the radio app's main activity and the ad SDK under Robolectric against a local test
 * server. The server serves the VAST XML, banner and media, and records each tracking hit.
 * Pressing play runs one pre-roll ad, with the network chosen from a stored preference, and then
 * starts the radio; tests follow this through the interstitial, its countdown, its skip, click and
 * close controls, and the tracking it sends. Other tests use SDK parts directly: VAST parsing,
 * listener removal during an event, ad expiry, service teardown and the queue of failed tracking
 * requests. tearDown clears the static loaders, so no test sees another's ads.
 */
package ru.branerio.dacha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.fragments.FragmentRadio;
import ru.branerio.dacha.stub.StationServer;
import ru.telvetro.sdk.DigitalBoxSdk;
import ru.telvetro.sdk.SdkService;
import ru.telvetro.sdk.ad.AudioBannerAd;
import ru.telvetro.sdk.ad.InterstitialActivity;
import ru.telvetro.sdk.loader.AdLoader;
import ru.telvetro.sdk.loader.ServerClient;
import ru.telvetro.sdk.loader.model.RequestPool;
import ru.telvetro.sdk.loader.model.VastAdResponse;

/** The pre-roll audio ads (Adman, DigitalBox) and the AdMob banner of the radio screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsJobsTest {
    /** FragmentRadio's stored ad network: 2 (Adman last) makes DigitalBox next; nothing stored makes Adman next. */
    private static final String KEY_TYPE = "KEY_TYPE";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default zone is saved so that a test that changes it can be undone in tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private StationServer server;
    private AppHost host;
    /**
     * Set only by launch, so tearDown ends an activity's lifecycle only when a test started one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The device's decoder: the ad's media plays for the 3 s the VAST names.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The host's server is kept for its tracking record, and the app's settings are pointed at
        // the server's VAST address so the app's ad requests reach it.
        host = new AppHost();
        server = host.server;
        Settings settings = Settings.create(app);
        settings.setVastUrl(server.vastUrl());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        TimeZone.setDefault(zone);
        // The SDK keeps its loaders in a static field; each test has a new SdkService.
        Field loaders = AdLoader.class.getDeclaredField("loaders");
        loaders.setAccessible(true);
        ((Map<?, ?>) loaders.get(null)).clear();
    }

    /**
     * Reads the private mediaPlayer field by reflection, so a test can see whether the ad's audio
     * is still playing.
     */
    private static MediaPlayer playerOf(AudioBannerAd ad) throws Exception {
        Field player = AudioBannerAd.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(ad);
    }

    /** An SDK instance of its own, started on the stand-in VAST server. */
    private DigitalBoxSdk sdk(String ident) throws Exception {
        DigitalBoxSdk sdk = DigitalBoxSdk.getInstance(ident);
        sdk.onCreate(app);
        sdk.initWithURL(server.vastUrl());
        return sdk;
    }

    /**
     * The request is built for this app's package. Loading is asynchronous, so isLoaded is polled
     * while the host is pumped.
     */
    private void loadAd(DigitalBoxSdk sdk) throws Exception {
        sdk.load(sdk.createAdBuilder(app.getPackageName()).build());
        waitFor("the ad", sdk::isLoaded);
    }

    private String vastXml() throws Exception {
        try (InputStream in = new URL(server.vastUrl()).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response as one string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume, and pumping the host then
        // runs the work queued during startup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.pump();
        return controller.get();
    }

    /** The play button takes its clicks from touches (PlayerButton.onTouchEvent). */
    private void pressPlay(MainActivity activity) {
        // The touch lands at the button's centre in screen coordinates, which holds only once the
        // button has been laid out.
        View play = activity.findViewById(R.id.play);
        int[] at = new int[2];
        play.getLocationOnScreen(at);
        float x = at[0] + play.getWidth() / 2f, y = at[1] + play.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point, both at time zero, make one click for the
            // button's own touch handling.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            play.dispatchTouchEvent(event);
            event.recycle();
        }
        host.pump();
    }

    /**
     * Polls up to 200 times, pumping the host and sleeping 25 ms between checks, so a condition
     * gets about 5 s of real time before the test fails.
     */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) return;
            host.pump();
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The screen counts wall-clock time at ticks of the looper's clock, which drawn frames move on
     * as well: lets the clock pass 100 ms at a time until the condition holds.
     */
    private void pumpUntil(String what, Callable<Boolean> condition) throws Exception {
        // Each poll first moves the clock 100 ms, so 200 polls can pass up to 20 s of looper time.
        waitFor(what, () -> {
            host.pumpFor(100);
            return condition.call();
        });
    }

    /** The ad's media plays 10 s, so that only the screen's control, not the media's end, ends the ad. */
    private static void mediaOutlastsTheScreen() {
        // Replaces the 3 s media info from setUp for each media source opened after this call.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private InterstitialActivity waitForInterstitial() throws Exception {
        // A one-element array, because a lambda may write only through an effectively final
        // reference.
        final Intent[] started = new Intent[1];
        waitFor("the interstitial", () -> {
            Intent next;
            // Each poll drains all the started intents and keeps the one for InterstitialActivity;
            // the others are dropped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(InterstitialActivity.class.getName()))
                    started[0] = next;
            }
            return started[0] != null;
        });
        // Robolectric records a started activity without running it, so the interstitial is built
        // here from the recorded intent.
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, started[0]).setup().get();
        host.pump();
        return interstitial;
    }

    /** DigitalBox goes next, the ad is loaded and shown; the radio is silent while it plays. */
    private InterstitialActivity startDigitalBoxAd(MainActivity[] activity) throws Exception {
        // commit() writes before the activity reads the value; 2 makes this play choose
        // DigitalBoxSdk's ad.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(KEY_TYPE, 2).commit();
        activity[0] = launch();
        pressPlay(activity[0]);
        InterstitialActivity interstitial = waitForInterstitial();
        assertFalse(activity[0].getBinder().isPlaying());
        return interstitial;
    }

    @Test
    public void admanAdPlaysThenRadioAndNextIsDigitalBox() throws Exception {
        MainActivity activity = launch();
        pressPlay(activity);
        // The screen is kept on while the ad plays, and the flag is cleared once the radio starts.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
        assertFalse(activity.getBinder().isPlaying());

        // 3100 ms is the 3 s of media plus 100 ms, so the ad has ended by then.
        host.pumpFor(3100);
        assertTrue(activity.getBinder().isPlaying());
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        // After the first network's ad the stored type is 2, so the next ad comes from
        // DigitalBoxSdk.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt(KEY_TYPE, 0));

        // Within two hours no ad is tried: stop, then play starts the radio at once.
        pressPlay(activity);
        assertFalse(activity.getBinder().isPlaying());
        pressPlay(activity);
        assertTrue(activity.getBinder().isPlaying());
    }

    @Test
    public void digitalBoxAdPlaysToTheEndThenRadio() throws Exception {
        // The countdown reads the same in a zone half an hour off the hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MainActivity[] activity = new MainActivity[1];
        InterstitialActivity interstitial = startDigitalBoxAd(activity);
        // The manifest's theme is translucent, so on a device the radio screen stays started underneath.
        int theme = app.getPackageManager().getActivityInfo(interstitial.getComponentName(), 0).getThemeResource();
        assertTrue(app.obtainStyledAttributes(theme, new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        // A drawable on banner_image shows the banner was downloaded and shown.
        assertNotNull(((ImageView) interstitial.findViewById(ru.telvetro.sdk.R.id.banner_image)).getDrawable());
        TextView countdown = interstitial.findViewById(ru.telvetro.sdk.R.id.duration_timer);
        // The 3 s media starts the countdown at 00:03. After 1 s of looper time, any value from
        // 00:00 to 00:02 is accepted.
        assertEquals("Реклама 00:03", countdown.getText().toString());
        host.pumpFor(1000);
        assertTrue(countdown.getText().toString().matches("Реклама 00:0[0-2]"));

        // Another 3 s takes the clock past the end of the media.
        host.pumpFor(3000);
        waitFor("the radio", () -> activity[0].getBinder().isPlaying());
        assertTrue(interstitial.isFinishing());
        // After a DigitalBox ad the stored type is 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(KEY_TYPE, 0));
        // Tracking hits are sent asynchronously, so complete is waited for; by then start,
        // impression, creativeView and the quartiles must all have arrived.
        waitFor("the complete hit", () -> server.trackingHits().contains("complete"));
        assertTrue(server.trackingHits().containsAll(Arrays.asList(
                "impression", "creativeView", "start", "firstQuartile", "midpoint")));
    }

    @Test
    public void digitalBoxClickOpensTheLinkAndSkipEndsTheAd() throws Exception {
        mediaOutlastsTheScreen();
        MainActivity[] activity = new MainActivity[1];
        InterstitialActivity interstitial = startDigitalBoxAd(activity);
        View plate = interstitial.findViewById(ru.telvetro.sdk.R.id.plate);
        TextView plateText = interstitial.findViewById(ru.telvetro.sdk.R.id.text);
        assertEquals(View.VISIBLE, plate.getVisibility());
        // The VAST skip offset is 1000 ms, as the parse test reads, so the plate first counts
        // down.
        assertTrue(plateText.getText().toString().startsWith("Пропустить через 1"));
        // A click before the skip time must leave the ad running.
        plate.performClick();
        host.pump();
        assertFalse(interstitial.isFinishing());

        // Clicking the banner starts a VIEW intent for the VAST click-through.
        interstitial.findViewById(ru.telvetro.sdk.R.id.banner_image).performClick();
        host.pump();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/pages/ad"));

        // The clock is moved until the countdown gives way to the plain skip label.
        pumpUntil("the skip text", () -> plateText.getText().toString().equals("Пропустить"));
        plate.performClick();
        host.pump();
        assertTrue(interstitial.isFinishing());
        waitFor("the radio", () -> activity[0].getBinder().isPlaying());
        // The skipped ad has ended, so the next one's loaded event plays it.
        assertFalse(((FragmentRadio) activity[0].getSupportFragmentManager().findFragmentByTag("FragmentRadio")).startedFlag);
        // The click and the skip each send their own tracking hit.
        waitFor("the skip and click hits", () -> server.trackingHits().containsAll(Arrays.asList("addClick", "skipAd")));
    }

    @Test
    public void digitalBoxCloseButtonEndsTheAd() throws Exception {
        mediaOutlastsTheScreen();
        MainActivity[] activity = new MainActivity[1];
        InterstitialActivity interstitial = startDigitalBoxAd(activity);
        View close = interstitial.findViewById(ru.telvetro.sdk.R.id.close);
        // The close button starts hidden and appears only after some play time, which pumpUntil
        // waits out.
        assertEquals(View.GONE, close.getVisibility());
        pumpUntil("the close button", () -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        host.pump();
        assertTrue(interstitial.isFinishing());
        waitFor("the radio", () -> activity[0].getBinder().isPlaying());
        waitFor("the close hit", () -> server.trackingHits().contains("close"));
    }

    @Test
    public void digitalBoxWithoutAnAdPlaysTheRadio() throws Exception {
        // The server answers with a VAST that holds no ad.
        server.setVastHasAd(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(KEY_TYPE, 2).commit();
        MainActivity activity = launch();
        pressPlay(activity);
        waitFor("the radio", () -> activity.getBinder().isPlaying());
        Intent started;
        // No interstitial may have been started.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(started.getComponent()).contains("InterstitialActivity"));
        }
        // The turn still passes to the other network, although no ad played.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(KEY_TYPE, 0));
    }

    @Test
    public void vastWithoutARequiredElementIsNoAd() throws Exception {
        String vast = vastXml();
        VastAdResponse ad = new VastAdResponse(vast);
        assertFalse(ad.empty);
        assertTrue(ad.checkIntegrity());
        assertTrue(ad.bannerUrl.endsWith("/ads/banner.png"));
        // skipTime1 is in milliseconds: 1000 for a one-second skip offset.
        assertEquals(1000, ad.skipTime1);
        // The Icon's click-through is no part of the banner's address.
        String iconClicks = "<IconClicks><IconClickThrough>http://127.0.0.1/pages/icon</IconClickThrough></IconClicks>";
        assertEquals(ad.bannerUrl, new VastAdResponse(vast.replace("</StaticResource>", "</StaticResource>" + iconClicks)).bannerUrl);
        try {
            // With every Impression element removed, the constructor must throw.
            new VastAdResponse(vast.replaceAll("<Impression>[^<]*</Impression>", ""));
            fail("an ad without an Impression was accepted");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void digitalBoxAdWithoutItsBannerIsATextAd() throws Exception {
        // The server no longer serves the banner image, so the ad falls back to its text in
        // ad_text.
        server.setBannerDropped(true);
        InterstitialActivity interstitial = startDigitalBoxAd(new MainActivity[1]);
        TextView text = interstitial.findViewById(ru.telvetro.sdk.R.id.ad_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Dacha garden shop", text.getText().toString());
    }

    @Test
    public void digitalBoxAdThatCannotBePlayedGivesTheRadio() throws Exception {
        // The device can't open the ad's media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(KEY_TYPE, 2).commit();
        MainActivity activity = launch();
        pressPlay(activity);
        // The media failure must still end with the radio playing.
        waitFor("the radio", () -> activity.getBinder().isPlaying());
    }

    @Test
    public void aListenerMayLeaveInItsOwnEvent() {
        DigitalBoxSdk sdk = DigitalBoxSdk.getInstance("listeners");
        // calls[0] counts the listener that unregisters itself, and calls[1] the one that stays.
        int[] calls = new int[2];
        sdk.registerListener(DigitalBoxSdk.EVENT_AD_TICK, new DigitalBoxSdk.EventListener() {
            @Override
            public void onEventTriggered(String action) {
                calls[0]++;
                // The listener removes itself while the event is being delivered; this must
                // neither throw nor stop delivery to the other listener.
                sdk.unregisterListener(action, this);
            }
        });
        // The other listener still gets each event.
        sdk.registerListener(DigitalBoxSdk.EVENT_AD_TICK, action -> calls[1]++);
        SdkService.sendEvent("listeners", DigitalBoxSdk.EVENT_AD_TICK);
        SdkService.sendEvent("listeners", DigitalBoxSdk.EVENT_AD_TICK);
        // Over two events, the first listener heard only the first event and the second heard
        // both.
        assertArrayEquals(new int[]{1, 2}, calls);
    }

    @Test
    public void aNewAdKeepsItsWholeExpiryTime() throws Exception {
        DigitalBoxSdk sdk = sdk("expiry");
        loadAd(sdk);
        // resume() starts a loaded ad too; it plays its 3 s to the end.
        sdk.resume();
        host.pumpFor(3100);
        // An ad that has played to its end is no longer loaded.
        assertFalse(sdk.isLoaded());
        loadAd(sdk);
        // 60 s after the first ad came, 57 s after this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertTrue(sdk.isLoaded());
        // 4 s more makes the second ad 61 s old. Its expiry lies after 57 s and by 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(sdk.isLoaded());
    }

    @Test
    public void destroyedSdkServiceEndsItsAds() throws Exception {
        mediaOutlastsTheScreen();
        DigitalBoxSdk sdk = sdk("release");
        loadAd(sdk);
        sdk.play();
        host.pump();
        // getAdInfo gives the playing AudioBannerAd here, and its private player is read from it.
        MediaPlayer player = playerOf((AudioBannerAd) sdk.getAdInfo());
        assertTrue(player.isPlaying());
        // An instance with no ad yet has its handler in the service too.
        sdk("idle");
        host.pump();

        // destroyAll stops the service, which the system then destroys.
        DigitalBoxSdk.destroyAll();
        // Robolectric does not destroy the service by itself, so onDestroy is called on the host's
        // instance.
        host.service(SdkService.class).onDestroy();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aDroppedAdLeavesAnotherAdPlaying() throws Exception {
        DigitalBoxSdk.getInstance("a").onCreate(app);
        AudioBannerAd playing = new AudioBannerAd("a", new VastAdResponse(vastXml()));
        AudioBannerAd dropped = new AudioBannerAd("b", new VastAdResponse(vastXml()));
        // Both ads are prepared, but only ad a plays once it is ready.
        playing.prepare(playing::play);
        dropped.prepare(() -> { });
        // Neither ad may have an error once preparation is done.
        waitFor("both ads", () -> !playing.hasErrors() && !dropped.hasErrors());
        host.pump();
        // The other ad never played.
        dropped.destroy();
        // 3100 ms lets ad a's 3 s media finish. Its complete hit shows that destroying b did not
        // stop a.
        host.pumpFor(3100);
        waitFor("the complete hit", () -> server.trackingHits().contains("complete"));
    }

    @Test
    public void failedTrackingRequestIsQueuedAndResent() throws Exception {
        DigitalBoxSdk sdk = DigitalBoxSdk.getInstance("resend");
        sdk.onCreate(app);
        // The server drops tracking requests, so this send fails and the request is stored in the
        // SDK's Requests table.
        server.setTrackingDropped(true);
        String start = server.vastUrl().replaceAll("vast/.*", "track/start");
        ServerClient.getInstance().sendEvent("start", start);
        // pool() counts the stored records, so 1 means the failed request was queued.
        waitFor("the queued request", () -> pool() == 1);

        server.setTrackingDropped(false);
        // With tracking back on, initWithURL leads to the queued request being resent and its
        // record removed.
        sdk.initWithURL(server.vastUrl());
        host.pump();
        waitFor("the resent request", () -> pool() == 0);
        // The server records the start hit exactly once.
        assertEquals(Arrays.asList("start"), server.trackingHits());
        sdk.destroy();
    }

    /**
     * Opens the SDK's request pool and counts its current records, closing the pool even if the
     * select throws.
     */
    private int pool() {
        RequestPool pool = new RequestPool(app);
        try {
            return pool.selectActualRecords().size();
        } finally {
            pool.close();
        }
    }

    @Test
    public void radioScreenBannerLoadsItsRequest() {
        MainActivity activity = launch();
        AdView banner = activity.findViewById(R.id.adView);
        // The layout gives the banner an ad unit, and launching the screen starts its request.
        assertFalse(banner.getAdUnitId().isEmpty());
        assertTrue(banner.isLoading());
    }
}
