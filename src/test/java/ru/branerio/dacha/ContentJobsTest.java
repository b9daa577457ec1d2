/*
 * Drives each content screen of the app, as a user would, against a local StationServer: news,
 * programmes, DJs, the personal info page, contacts, about, sharing and messages to the studio.
 * setUp builds a new AppHost and a MainActivity, then lets 1100 ms of looper time pass so the
 * radio screen's launch-time retry has run. Helpers lay views out at a fixed 720×1280 so
 * RecyclerViews create rows, build the activity a captured intent names, and pick rows in the
 * share dialog. Assertions read view texts, started intents, SocialNetwork.wallPosts, stored
 * models and the messages the server received.
 */
package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.poloniumarts.social.SocialNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ru.branerio.dacha.activity.AboutActivity;
import ru.branerio.dacha.activity.ContactsActivity;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.AlarmModel;
import ru.branerio.dacha.db.entity.HoroscopeModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogAuth;
import ru.branerio.dacha.dilaog.DialogHoroscope;
import ru.branerio.dacha.dilaog.DialogMsg;
import ru.branerio.dacha.dilaog.DialogSelectTime;
import ru.branerio.dacha.dilaog.DialogSocial;
import ru.branerio.dacha.service.ApiLoaderService;
import ru.branerio.dacha.stub.StationServer;

/** One test per content job, each through the app's own wiring against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This field is reassigned when a test restarts the server, so tearDown always stops the
     * current one.
     */
    private StationServer server;
    private AppHost host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.server;
        // The activity is built directly rather than through host.launch, because pumpFor runs the
        // clock forward in its place.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The radio screen retries its news a second after launch when none were stored yet.
        host.pumpFor(1100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void layout(View view) {
        // Robolectric does not lay views out on its own. Measuring exactly at 720×1280 and laying
        // out gives a RecyclerView real bounds, so it binds rows and findViewByPosition can return
        // them.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    private RecyclerView list(String tag) {
        // The fragment is found by its tag, so it has to be attached, which choose's pump ensures.
        View root = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        layout(list);
        return list;
    }

    /** Starts the activity the intent names and lets it load. */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // Checks that the intent names the expected activity before building it, so a wrong launch
        // fails here rather than through a cast.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(cls, intent).setup().get();
        host.pump();
        return started;
    }

    /** Opens the item screen of this type and id and lets it load. */
    private ViewActivity view(ViewActivity.ViewType type, int id) {
        // The intent is built here with TYPE and ID extras, for items the test opens without going
        // through a list.
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, new Intent(app, ViewActivity.class)
                .putExtra("TYPE", type).putExtra("ID", id)).setup().get();
        host.pump();
        return view;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException when the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListPagesAndOpensItem() {
        host.choose(activity, 1);
        RecyclerView list = list("FragmentNews");
        // Page 1 fits the screen, so its end is reached at once and page 2 follows.
        assertEquals(20, list.getAdapter().getItemCount());
        // scrollToPosition takes effect only on the next layout, and the pump lets the page load
        // that the scroll triggers finish.
        list.scrollToPosition(19);
        layout(list);
        host.pump();
        assertEquals(25, list.getAdapter().getItemCount());
        // The end again asks for page 3 again, which updates the rows it gave before.
        list.scrollToPosition(24);
        layout(list);
        host.pump();
        assertEquals(25, list.getAdapter().getItemCount());
        // Scrolling back to the top and laying out again brings row 1 into view, so
        // findViewByPosition can return it.
        list.scrollToPosition(0);
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(1);
        // Row 1 is the second news item. In this row layout, its title sits in the view with id
        // alarmTime.
        assertEquals("Новость 2", text(row, R.id.alarmTime));
        row.findViewById(R.id.rootView).performClick();
        ViewActivity view = open(ViewActivity.class, shadowOf(activity).getNextStartedActivity());
        View screen = view.findViewById(R.id.container);
        assertEquals("Новость 2", text(screen, R.id.title));
        assertEquals("24.05.2024", text(screen, R.id.date));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void programsOpenAndSetReminder() throws Exception {
        host.choose(activity, 2);
        RecyclerView list = list("FragmentPrograms");
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Утро на даче", text(row, R.id.title));
        row.findViewById(R.id.rootView).performClick();
        ViewActivity view = open(ViewActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Утро на даче", text(view.findViewById(R.id.container), R.id.title));

        Fragment program = view.getSupportFragmentManager().findFragmentById(R.id.container);
        // The menu action is sent straight to the programme fragment, which returns true when it
        // handles it.
        assertTrue(program.onOptionsItemSelected(new RoboMenuItem(R.id.action_alarm)));
        host.pump();
        DialogFragment dialog = (DialogFragment) view.getSupportFragmentManager().findFragmentByTag(DialogSelectTime.TAG);
        ListView times = (ListView) dialog.getDialog().findViewById(R.id.list);
        // Position 2 of the lead-time list stores a reminder with before 20. The lookup below
        // assumes the first programme's id is 1.
        times.performItemClick(null, 2, 2);
        host.pump();
        AlarmModel alarm = DatabaseHelper.get(app).getAlarmByProgramId(1);
        assertEquals(20, alarm.before);
        assertEquals(1, DatabaseHelper.get(app).getAlarms().size());
    }

    @Test
    public void djsActiveFirstAndInfoLoadsFromServer() {
        host.choose(activity, 3);
        RecyclerView list = list("FragmentDjs");
        // The two DJs come back in server order adjusted so the active one is first, as the names
        // at rows 0 and 1 show.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Анна Сидорова", text(list.getLayoutManager().findViewByPosition(0), R.id.name));
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Пётр Лукин", text(row, R.id.name));
        row.findViewById(R.id.rootView).performClick();
        ViewActivity view = open(ViewActivity.class, shadowOf(activity).getNextStartedActivity());
        View screen = view.findViewById(R.id.container);
        // The detail screen shows the name as the server returns it for this DJ, which differs
        // from the list row's full name.
        assertEquals("Пётр", text(screen, R.id.name));
        WebView description = (WebView) screen.findViewById(R.id.description);
        // The description reaches the WebView through loadDataWithBaseURL, and its data is checked
        // for a word from the server's text.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("рыбалку"));
    }

    @Test
    public void forYouShowsServerDataAndHoroscopeDialog() {
        host.choose(activity, 5);
        View screen = activity.getSupportFragmentManager().findFragmentByTag("FragmentForYou").getView();
        assertTrue(text(screen, R.id.date).length() > 0);
        // parseInt throws when the temperature text is not an integer, so this line acts as an
        // assertion.
        Integer.parseInt(text(screen, R.id.temperature));
        assertTrue(text(screen, R.id.moonDay).endsWith("-й лунный день"));
        GridView grid = (GridView) screen.findViewById(R.id.horoscope);
        assertEquals(12, grid.getAdapter().getCount());

        // A region load leaves the stored horoscope in place.
        ApiLoaderService.loadRegionInfo(activity);
        host.pump();
        // Grid position 1 opens the horoscope dialog for the second sign.
        grid.performItemClick(null, 1, 1);
        host.pump();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogHoroscope.TAG);
        View body = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Телец", text(body, R.id.horoscopeName));
        HoroscopeModel taurus = DatabaseHelper.get(app).getHoroscopeByTitle("Телец");
        assertTrue(taurus.text.length() > 0);
        assertEquals(taurus.text, text(body, R.id.text));
        // Read more replaces the short text with the stored details.
        body.findViewById(R.id.readMore).performClick();
        assertEquals(taurus.details, text(body, R.id.text));
    }

    @Test
    public void contactsCitiesAddressPhonesAndMap() {
        host.choose(activity, 6);
        // Drawer entry 6 starts ContactsActivity instead of switching fragments, so its intent is
        // taken and built here.
        ContactsActivity contacts = open(ContactsActivity.class, shadowOf(activity).getNextStartedActivity());
        // The decor view is laid out so the spinner and list have bounds before the pump lets the
        // cities load.
        layout(contacts.getWindow().getDecorView());
        host.pump();
        Spinner cities = (Spinner) contacts.findViewById(R.id.filterSpinner);
        assertEquals(2, cities.getAdapter().getCount());
        cities.setSelection(1);
        host.pump();
        ListView list = (ListView) contacts.findViewById(R.id.listView);
        // Row 0 is an image header, row 1 the address, and row 2 a phone number.
        assertTrue(list.getAdapter().getView(0, null, list) instanceof ImageView);
        assertEquals("пр. Огородный, 2", text(list.getAdapter().getView(1, null, list), R.id.alarmTime));
        // The phone row starts a dial intent, and the address row starts a geo intent with the
        // city's coordinates.
        list.performItemClick(null, 2, 2);
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7000000-00-03", dial.getDataString());
        list.performItemClick(null, 1, 1);
        Intent geo = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:59.94,30.31", geo.getDataString());
    }

    @Test
    public void contactsWithNoneStoredKeepTheWheel() {
        // With the server holding no contacts, the screen never gets data, so the loading view
        // stays up.
        server.setHasContacts(false);
        host.choose(activity, 6);
        ContactsActivity contacts = open(ContactsActivity.class, shadowOf(activity).getNextStartedActivity());
        layout(contacts.getWindow().getDecorView());
        host.pump();
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aboutEmailRowOpensMailto() {
        // Entry 8 is list row 9, because choose shifts entries after 5 past the divider.
        host.choose(activity, 8);
        AboutActivity about = open(AboutActivity.class, shadowOf(activity).getNextStartedActivity());
        about.findViewById(R.id.about_email_us).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertTrue(mail.getDataString().startsWith("mailto:"));
    }

    /** A press and release in the middle of a view that takes its clicks from touches. */
    private void tap(View view) {
        // The decor view is laid out first, so getLocationOnScreen and the view's size give a real
        // centre point.
        layout(activity.getWindow().getDecorView());
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // The click comes from the view's own touch handling of a down followed by an up at the
        // same point.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks row of the share dialog shown in the activity's fragment manager. */
    private void pickSocial(android.support.v4.app.FragmentActivity owner, int row) {
        // A pump before the lookup lets the share dialog's fragment commit. The pump after it runs
        // whatever the picked row started.
        host.pump();
        DialogFragment dialog = (DialogFragment) owner.getSupportFragmentManager().findFragmentByTag(DialogSocial.TAG);
        ((ListView) dialog.getDialog().findViewById(R.id.list)).performItemClick(null, row, row);
        host.pump();
    }

    @Test
    public void shareSongNewsAndDj() {
        // wallPosts is static, so it is cleared here so that indexes count from 0 in this test.
        SocialNetwork.wallPosts.clear();
        // The radio shares the song playing: VK.
        activity.getBinder().play(false);
        host.pump();
        View radio = activity.getSupportFragmentManager().findFragmentByTag("FragmentRadio").getView();
        tap(radio.findViewById(R.id.share));
        pickSocial(activity, 0);
        // The expected post is built from the binder's current band and song names, joined by a
        // hyphen.
        String song = activity.getBinder().getBandName() + "-" + activity.getBinder().getSongName();
        assertEquals("1: Я слушаю " + song, SocialNetwork.wallPosts.get(0));

        // A news item: Twitter.
        ViewActivity news = view(ViewActivity.ViewType.NEWS, 1001);
        Fragment item = news.getSupportFragmentManager().findFragmentById(R.id.container);
        item.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        pickSocial(news, 1);
        // The news link points at the local server, whose port changes from run to run, so only
        // the prefix is checked.
        assertTrue(SocialNetwork.wallPosts.get(1).startsWith("3: Новость 1\nКоротко о новости 1\nhttp://127.0.0.1:"));

        // A DJ: Facebook's sharer with the DJ's page.
        ViewActivity dj = view(ViewActivity.ViewType.DJ, 11);
        dj.getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        pickSocial(dj, 2);
        // The Facebook row opens a browser intent instead of adding a wall post, so the post count
        // stays at 2.
        Intent browser = shadowOf(dj).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://www.facebook.com/sharer/sharer.php?u=http"));
        assertTrue(browser.getDataString().endsWith("/pages/djs/11"));
        assertEquals(2, SocialNetwork.wallPosts.size());
    }

    @Test
    public void djOpenedWhileTheServerIsDownLoadsOnTheRetryAndSharesOnlyThen() throws Exception {
        SocialNetwork.wallPosts.clear();
        // With the server down, the DJ screen cannot load, and sharing before the load posts
        // nothing.
        server.stop();
        ViewActivity dj = view(ViewActivity.ViewType.DJ, 12);
        Fragment screen = dj.getSupportFragmentManager().findFragmentById(R.id.container);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        pickSocial(dj, 0);
        assertEquals(0, SocialNetwork.wallPosts.size());

        // A new server starts on a new port, so Settings must point at it before the screen's
        // retry about a second later.
        server = StationServer.start();
        Settings.create(app).setServerUrl(server.url());
        host.pumpFor(1100);
        assertEquals("Пётр", text(screen.getView(), R.id.name));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        pickSocial(dj, 0);
        assertEquals(1, SocialNetwork.wallPosts.size());
    }

    @Test
    public void messageAsksAuthThenSendsToServer() {
        Fragment radio = activity.getSupportFragmentManager().findFragmentByTag("FragmentRadio");
        assertTrue(radio.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_message)));
        host.pump();
        // The auth dialog lives in the radio fragment's child fragment manager, not the
        // activity's.
        View auth = ((DialogFragment) radio.getChildFragmentManager().findFragmentByTag(DialogAuth.TAG))
                .getDialog().getWindow().getDecorView();
        ((EditText) auth.findViewById(R.id.nameEdit)).setText("Иван");
        ((EditText) auth.findViewById(R.id.emailEdit)).setText("ivan@mail.example");
        ((EditText) auth.findViewById(R.id.phoneEdit)).setText("+7 000");
        auth.findViewById(R.id.send).performClick();
        host.pump();

        View msg = ((DialogFragment) radio.getChildFragmentManager().findFragmentByTag(DialogMsg.TAG))
                .getDialog().getWindow().getDecorView();
        // Sending an empty message only shows a toast, and nothing reaches the server.
        msg.findViewById(R.id.send).performClick();
        host.pump();
        assertEquals("Текст сообщения пуст", ShadowToast.getTextOfLatestToast());
        ((EditText) msg.findViewById(R.id.msgEdit)).setText("Привет студии");
        msg.findViewById(R.id.send).performClick();
        host.pump();
        // The server records each message's form fields, so the text and the name entered at auth
        // can both be checked.
        assertEquals(1, server.messages().size());
        assertEquals("Привет студии", server.messages().get(0).get("MESSAGE"));
        assertEquals("Иван", server.messages().get(0).get("NAME"));
        assertEquals("Отправлено", ShadowToast.getTextOfLatestToast());
    }
}
