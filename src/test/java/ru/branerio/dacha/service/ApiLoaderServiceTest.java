/*
 * Runs ApiLoaderService against a local StationServer whose URL is saved in Settings. Integer
 * Shouts on API_LOADER are recorded as "status/command" strings. The static load methods only
 * start the service; runStartedServices hands each started intent to one service instance, and
 * await repeats that with main-looper idling until the expected pair is heard. Results are then
 * read through DatabaseHelper. Tests clear heard before a repeated command, so an earlier COMPLETE
 * for the same command does not satisfy the wait.
 */
package ru.branerio.dacha.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import ru.branerio.dacha.MyApplication;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.DjModel;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.entity.StationInfoModel;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.stub.StationServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ApiLoaderServiceTest {

    private Application app;
    private StationServer server;
    private DatabaseHelper db;
    private Shout shout;
    /**
     * Filled by the Shout listener and searched by await.
     */
    private final List<String> heard = new ArrayList<String>();
    private ServiceController<ApiLoaderService> service;
    /**
     * Increases for every delivered intent, so each start command gets its own id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StationServer.start();
        Settings.create(app).setServerUrl(server.url());
        db = new DatabaseHelper(app);
        shout = Shout.create(app, ApiLoaderService.API_LOADER, new IntegerListener() {
            @Override
            public void onReceiveInteger(int status, int command) {
                heard.add(status + "/" + command);
            }
        });
    }

    @After
    public void tearDown() {
        shout.stop();
        server.stop();
        db.close();
    }

    /** The host's part: every intent started for the service goes to one service instance. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service is built and created once, on the first intent; later intents go to the
            // same instance.
            if (service == null) {
                service = Robolectric.buildService(ApiLoaderService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void await(int status, int command) throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep, about ten seconds, before the test fails. The sleep
        // gives work that is not run by the looper time to finish.
        for (int i = 0; i < 500; i++) {
            runStartedServices();
            shadowOf(getMainLooper()).idle();
            if (heard.contains(status + "/" + command)) {
                return;
            }
            Thread.sleep(20);
        }
        // The failure message lists everything heard, so a wrong status shows up directly.
        fail("no " + status + "/" + command + " on API_LOADER; heard " + heard);
    }

    @Test
    public void loadsStationsAndTheirInfo() throws Exception {
        ApiLoaderService.loadStations(app);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.STATIONS);
        // The stub server is expected to serve three stations.
        assertEquals(3, db.getStations().size());

        StationModel regional = db.getStation(3326);
        // Station 3326's link is passed in, and the loaded info is then read back under the same
        // id.
        ApiLoaderService.loadStationInfo(app, regional.link);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.STATION_INFO);
        StationInfoModel info = db.getStationInfo(3326);
        assertNotNull(info.currentSongBandName);
        assertNotNull(info.nextSongSongName);
        assertTrue(info.streams.contains("128"));
    }

    @Test
    public void newsPagesAddUpAndPageOneStartsAgain() throws Exception {
        ApiLoaderService.loadNews(app, 1);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.NEWS);
        assertEquals(10, db.getNews().size());

        heard.clear();
        // After page 1 stored 10 items, page 3 brings the total to 15, so later pages add to the
        // stored news. Loading page 1 again goes back to 10, replacing what was there.
        ApiLoaderService.loadNews(app, 3);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.NEWS);
        assertEquals(15, db.getNews().size());

        heard.clear();
        ApiLoaderService.loadNews(app, 1);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.NEWS);
        assertEquals(10, db.getNews().size());
    }

    @Test
    public void regionLoadKeepsTheHoroscopeAndReportsRegionInfo() throws Exception {
        ApiLoaderService.loadHoroscope(app);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.HOROSCOPE);
        assertEquals(12, db.getAllHoroscope().size());
        assertNotNull(db.getHoroscopeByTitle("Близнецы").text);

        heard.clear();
        ApiLoaderService.loadRegionInfo(app);
        // Both loads are queued before either is awaited; loading region info must not clear the
        // 12 horoscope entries stored earlier.
        ApiLoaderService.loadHoroscope(app);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.REGION_INFO);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.HOROSCOPE);
        assertEquals(3, db.getAllRegionInfoModel().size());
        assertEquals(12, db.getAllHoroscope().size());
    }

    @Test
    public void djWithoutDescriptionGetsItFromItsOwnRecord() throws Exception {
        ApiLoaderService.loadDJs(app);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.DJS);
        assertEquals(3, db.getDjs().size());
        // The DJ list stores DJ 12 with an empty description, and loadDJInfo for that DJ must fill
        // it.
        assertEquals("", db.getDj(12).description);

        ApiLoaderService.loadDJInfo(app, 12);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.DJ_INFO);
        assertFalse(db.getDj(12).description.isEmpty());
    }

    @Test
    public void programsAndContactsAreStored() throws Exception {
        ApiLoaderService.loadPrograms(app);
        ApiLoaderService.loadContacts(app);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.PROGRAMS);
        await(ApiLoaderService.COMPLETE, ApiLoaderService.CONTACTS);

        ProgramModel morning = db.getPrograms().get(0);
        // The first interval string is expected as "7:0", with the minutes not zero-padded.
        assertEquals("7:0", morning.getIntervals(2).get(0).getIntervalStr());
        assertEquals(2, db.getContacts().size());
        assertEquals(2, db.getContacts().get(0).getPhonesArray().size());
    }

    @Test
    public void serverDownIsAnInternetFail() throws Exception {
        // With the server stopped before the load, the request cannot be answered and
        // INTERNET_FAIL must be sent for STATIONS.
        server.stop();
        ApiLoaderService.loadStations(app);
        await(ApiLoaderService.INTERNET_FAIL, ApiLoaderService.STATIONS);
    }

    @Test
    public void refusedPushTokenIsSentAgainLater() throws Exception {
        Settings settings = Settings.create(app);
        // With delivery marked false and an empty token, registration sends nothing. The loop
        // advances the main looper one second per round until the service is started again, which
        // is the retry intent.
        settings.setPushStatusDelivered(false);
        settings.setPushDeviceToken("");
        ApiLoaderService.regForPush(app);
        runStartedServices();
        Intent retry = null;
        for (int i = 0; i < 500 && retry == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            retry = shadowOf(app).getNextStartedService();
        }
        assertNotNull(retry);
        assertTrue(server.pushTokens().isEmpty());

        // Once a token is set, the retry intent is delivered by hand, and the test waits up to
        // about ten seconds for the delivered flag before checking that the server got exactly
        // that token.
        settings.setPushDeviceToken("device-token");
        service.withIntent(retry).startCommand(0, ++startId);
        for (int i = 0; i < 500 && !settings.getPushStatusDelivered(); i++) {
            Thread.sleep(20);
        }
        assertEquals("[device-token]", server.pushTokens().toString());
    }
}
