/*
 * Routes start-service intents to per-instance handlers. Each command carries an action and an
 * instance ident. onStartCommand looks up or creates the InstanceHandler for that ident, then
 * calls the handle method that matches the action. The handlers map is the only shared state: it
 * lives as long as the service and is emptied in onDestroy, where each handler is released. Event
 * upload goes to the ServerClient singleton and app resume goes to every known handler. The static
 * sendEvent forwards an event to the DigitalBoxSdk instance for an ident.
 */
package ru.telvetro.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import ru.telvetro.sdk.loader.ServerClient;
import ru.telvetro.sdk.request.AdRequest;

public class SdkService extends Service {

    /**
     * Actions are matched exactly in the switch of onStartCommand; an unknown action still creates
     * a handler for its ident but does nothing else.
     */
    public static final String ACTION_LOAD      = "ru.telvetro.sdk.action.load";
    public static final String ACTION_PLAY      = "ru.telvetro.sdk.action.play";
    public static final String ACTION_PAUSE     = "ru.telvetro.sdk.action.pause";
    public static final String ACTION_RESUME    = "ru.telvetro.sdk.action.resume";
    public static final String ACTION_CLOSE     = "ru.telvetro.sdk.action.close";
    public static final String ACTION_SKIP      = "ru.telvetro.sdk.action.skip";
    public static final String ACTION_CLICK     = "ru.telvetro.sdk.action.click";
    public static final String ACTION_UPLOAD_EVENTS = "ru.telvetro.sdk.action.upload.events";
    public static final String ACTION_RESUME_APP = "ru.telvetro.sdk.action.resume.app";

    public static final String EXTRA_INSTANCE_IDENT = "ru.telvetro.sdk.instance.ident";
    public static final String EXTRA_AD_REQUEST = "ru.telvetro.sdk.action.load.ad.request";

    /**
     * Keyed by instance ident; entries are added lazily by instanceHandler and are only removed
     * all at once in releaseHandlers.
     */
    private HashMap<String, InstanceHandler> handlers;

    public SdkService() {
        handlers = new HashMap<>();
    }

    /**
     * Creates and stores a handler on the first use of an ident, so later commands with the same
     * ident reach the same handler and its state.
     */
    private InstanceHandler instanceHandler(String instanceIdent) {
        InstanceHandler handler = handlers.get(instanceIdent);
        if (handler == null) {
            handler = new InstanceHandler(instanceIdent);
            handlers.put(instanceIdent, handler);
        }
        return handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound; clients reach it only through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_NOT_STICKY, so the system doesn't recreate the service just to
        // redeliver intents after killing it; the null check still guards the lookups below.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        String instanceIdent = intent.getStringExtra(EXTRA_INSTANCE_IDENT);
        if (instanceIdent == null) {
            // Commands that carry no ident all share the one handler stored under "DEFALT".
            instanceIdent = "DEFALT";
        }
        // Fetched before the switch, so even ACTION_UPLOAD_EVENTS and ACTION_RESUME_APP create a
        // handler for their ident.
        InstanceHandler instHandler = instanceHandler(instanceIdent);
        switch (action) {
            case ACTION_LOAD :
                // The request arrives as a Serializable extra; when the extra is absent,
                // handleLoad gets null.
                final AdRequest adRequest = (AdRequest)intent.getSerializableExtra(EXTRA_AD_REQUEST);
                instHandler.handleLoad(adRequest);
                break;
            case ACTION_PLAY :
                instHandler.handlePlay();
                break;
            case ACTION_PAUSE :
                instHandler.handlePause();
                break;
            case ACTION_RESUME :
                instHandler.handleResume();
                break;
            case ACTION_CLOSE:
                instHandler.handleClose();
                break;
            case ACTION_SKIP:
                instHandler.handleSkip();
                break;
            case ACTION_CLICK:
                instHandler.handleClick();
                break;
            case ACTION_UPLOAD_EVENTS:
                handleUploadEvents();
                break;
            case ACTION_RESUME_APP:
                handleResumeApp();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers are released after the superclass teardown, and the map is left empty for the
        // service instance.
        releaseHandlers();
    }

    private void releaseHandlers() {
        // A copy, since values() is emptied together with the map.
        Collection<InstanceHandler> values = new ArrayList<>(handlers.values());
        handlers.clear();
        for (InstanceHandler handler : values) {
            handler.releaseHandler();
        }
    }

    private void handleUploadEvents() {
        ServerClient.getInstance().resendEvents();
    }

    private void handleResumeApp() {
        // Sent to every handler, whatever ident the command carried.
        Collection<InstanceHandler> values = handlers.values();
        for (InstanceHandler handler : values) {
            handler.handleResumeApp();
        }
    }

    // ***** Client API *****

    public static void sendEvent(String instanceIdent, String event) {
        // Static, so callers such as the ads can report events without a reference to the running
        // service.
        DigitalBoxSdk sdk = DigitalBoxSdk.getInstance(instanceIdent);
        sdk.sendEvent(event);
    }
}
