package ru.branerio.dacha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.fragments.MenuFragment;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.stub.StationServer;

/**
 * The part of the host Robolectric leaves out: each started service's intent runs through one
 * instance per service class, and bindService gets RadioService's onBind binder.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The stand-in station server, started on a free loopback port; the app is pointed at it. */
    public final StationServer server;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AppHost() throws IOException {
        server = StationServer.start();
        Settings.create(app).setServerUrl(server.url());
        // As in a new process: no database helper kept from an earlier run in this JVM.
        OpenHelperManager.setHelper(null);
        Intent bind = new Intent(app, RadioService.class).setAction("ru.branerio.dacha.service.RadioService");
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service(RadioService.class).onBind(bind));
    }

    /** The one instance of the service class, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, new Intent(app, cls)).create();
            services.put(cls, controller);
        }
        return (T) controller.get();
    }

    /** Runs the app's intents started since the last call; true if there were any. */
    private boolean feedStartedServices() throws ClassNotFoundException {
        boolean fed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // An implicit intent names another app's service (the ad library asks for the store's):
            // no such app here.
            if (intent.getComponent() == null) continue;
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(cls);
            services.get(cls).withIntent(intent).startCommand(0, ++startId);
            fed = true;
        }
        return fed;
    }

    /**
     * Runs the main looper's due work and the started services until nothing has been left for a
     * few rounds, waiting for background tasks (bounded to 20 s). Delayed work stays queued.
     */
    public void pump() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        try {
            for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
                boolean busy = !main.isIdle();
                main.idle();
                busy |= feedStartedServices();
                if (busy) {
                    quiet = 0;
                } else {
                    if (pool.getActiveCount() == 0) quiet++;
                    Thread.sleep(20);
                }
            }
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app's start screen and runs its start. */
    public MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump();
        return activity;
    }

    /** Clicks the drawer row of menu entry i (the divider sits at list row 6). */
    public void choose(MainActivity activity, int i) {
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView list = menu.getList();
        list.getAdapter().getView(i <= 5 ? i : i + 1, null, list).performClick();
        pump();
    }

    /** Lets ms of the main looper's clock pass in 100 ms steps, pumping at each. */
    public void pumpFor(long ms) {
        for (long t = 0; t < ms; t += 100) {
            pump();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        pump();
    }
}
