/*
 * Background service that turns command codes into API fetches, writes the results into the local
 * database and reports each outcome under the API_LOADER key. Callers use the static helpers,
 * which put a COMMAND code (plus PAGE, URL, ID or MESSAGE where needed) into an intent and start
 * the service through ServiceManager. onHandleWork reads that code and calls the matching private
 * load or stop method. Each load method pairs a boolean in-progress flag with a Task field: the
 * flag drops repeat requests while one is running, and the work clears it when it ends. The
 * matching stop method stops the stored Task and clears the flag early.
 */
package ru.branerio.dacha.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

import ru.branerio.dacha.api.ApiClient;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.ContactModel;
import ru.branerio.dacha.db.entity.DjModel;
import ru.branerio.dacha.db.entity.HoroscopeModel;
import ru.branerio.dacha.db.entity.NewsModel;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.entity.RegionInfoModel;
import ru.branerio.dacha.db.entity.StationInfoModel;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;

import sm.euzee.github.com.servicemanager.CompatService;
import sm.euzee.github.com.servicemanager.ServiceManager;

public class ApiLoaderService extends CompatService {

    /**
     * Key passed to every Shout.sendInteger call in the notify helpers, so one listener key
     * receives every status for every command.
     */
    public static final String API_LOADER = "API_LOADER";

    /**
     * Status codes sent as the second value of each message. COMPLETE shares the value 0 with
     * NEWS, but the two travel in different slots: notifyComplete(context, NEWS) sends status 0
     * with command 0.
     */
    public static final int COMPLETE = 0;
    public static final int FAIL = 1;
    public static final int INTERNET_FAIL = 2;
    public static final int DB_FAIL = 3;

    /**
     * Command codes read from the COMMAND extra in onHandleWork and echoed back as the last value
     * of each status message. The value 4 is not used.
     */
    public static final int NEWS = 0;
    public static final int DJS = 1;
    public static final int PROGRAMS = 2;
    public static final int CONTACTS = 3;
    public static final int STATIONS = 5;
    public static final int STATION_INFO = 6;
    public static final int FOR_YOU = 7;
    public static final int DJ_INFO = 8;
    public static final int SEND_MESSAGE = 9;
    public static final int REG_USER = 10;
    public static final int REG_FOR_PUSH = 11;
    public static final int HOROSCOPE = 12;
    public static final int REGION_INFO = 13;

    /**
     * Each stop code is its load code plus 20; for example, HOROSCOPE 12 pairs with STOP_HOROSCOPE
     * 32, and STATIONS 5 pairs with STOP_STATIONS 25.
     */
    public static final int STOP_NEWS = 20;
    public static final int STOP_DJS = 21;
    public static final int STOP_PROGRAMS = 22;
    public static final int STOP_CONTACTS = 23;
    public static final int STOP_STATIONS = 25;
    public static final int STOP_STATION_INFO = 26;
    public static final int STOP_FOR_YOU = 27;
    public static final int STOP_DJ_INFO = 28;
    public static final int STOP_SEND_MESSAGE = 29;
    public static final int STOP_REG_USER = 30;
    public static final int STOP_REG_FOR_PUSH = 31;
    public static final int STOP_HOROSCOPE = 32;
    public static final int STOP_REGION_INFO = 33;

    /**
     * Extra keys, private to this class, so only the static helpers below can build intents that
     * onHandleWork understands.
     */
    private static final String PAGE = "PAGE";
    private static final String MESSAGE = "MESSAGE";
    private static final String ID = "ID";
    private static final String URL = "URL";
    private static final String COMMAND = "COMMAND";
    /**
     * Application context, set in onCreate. The task bodies use it for the notify calls, Settings
     * and the retry in regForPush.
     */
    private Context context;
    /**
     * These three flags guard the horoscope, region-info and push-registration loads. They work
     * the same way as the flag group declared further down.
     */
    private boolean loadHoroscopeInProgress;
    private boolean loadRegionInfoInProgress;
    private boolean loadRegForPushInProgress;

    /**
     * Each notify helper differs only in its status code. For example, notifyInternetFail(context,
     * STATIONS) sends status 2 with command 5 under API_LOADER.
     */
    public static void notifyFail(Context context, int command) {
        Shout.sendInteger(context, API_LOADER, FAIL, command);
    }

    public static void notifyInternetFail(Context context, int command) {
        Shout.sendInteger(context, API_LOADER, INTERNET_FAIL, command);
    }

    public static void notifyDbFail(Context context, int command) {
        Shout.sendInteger(context, API_LOADER, DB_FAIL, command);
    }

    public static void notifyComplete(Context context, int command) {
        Shout.sendInteger(context, API_LOADER, COMPLETE, command);
    }

    /**
     * The URL is passed on to ApiClient.getStationsInfo unchanged. A second request made while one
     * is still running is dropped, even if its URL differs.
     */
    public static void loadStationInfo(Context context, String url) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(URL, url);
        intent.putExtra(COMMAND, STATION_INFO);
        ServiceManager.runService(context, intent);
    }

    /**
     * The id reaches ApiClient.getDjInfo. As with station info, only one DJ request runs at a
     * time, so asking for id 7 while id 3 is loading does nothing.
     */
    public static void loadDJInfo(Context context, int id) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(ID, id);
        intent.putExtra(COMMAND, DJ_INFO);
        ServiceManager.runService(context, intent);
    }

    public static void loadDJs(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, DJS);
        ServiceManager.runService(context, intent);
    }

    public static void loadContacts(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, CONTACTS);
        ServiceManager.runService(context, intent);
    }

    /**
     * Page 1 clears the stored news before the new items are written. Any other page adds to or
     * updates the rows already held.
     */
    public static void loadNews(Context context, int pageNumber) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, NEWS);
        intent.putExtra(PAGE, pageNumber);
        ServiceManager.runService(context, intent);
    }

    public static void loadPrograms(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, PROGRAMS);
        ServiceManager.runService(context, intent);
    }

    public static void loadStations(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STATIONS);
        ServiceManager.runService(context, intent);
    }

    public static void loadHoroscope(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, HOROSCOPE);
        ServiceManager.runService(context, intent);
    }

    public static void loadRegionInfo(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, REGION_INFO);
        ServiceManager.runService(context, intent);
    }

    /**
     * Carries the text under MESSAGE with the SEND_MESSAGE code.
     */
    public static void sendMessage(Context context, String message) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, SEND_MESSAGE);
        intent.putExtra(MESSAGE, message);
        ServiceManager.runService(context, intent);
    }

    public static void regUser(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, REG_USER);
        ServiceManager.runService(context, intent);
    }

    /**
     * Also called from inside regForPush to schedule a retry, so this one path serves both the
     * first attempt and every retry.
     */
    public static void regForPush(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, REG_FOR_PUSH);
        ServiceManager.runService(context, intent);
    }

    /**
     * The stop helpers carry only a stop code. They go through the same service start as the
     * loads, so the stop is handled by the same service instance that holds the Task fields.
     */
    public static void stopLoadStationInfo(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_STATION_INFO);
        ServiceManager.runService(context, intent);
    }

    public static void stopLoadDJs(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_DJS);
        ServiceManager.runService(context, intent);
    }

    public static void stopLoadContacts(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_CONTACTS);
        ServiceManager.runService(context, intent);
    }

    public static void stopLoadForYou(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_FOR_YOU);
        ServiceManager.runService(context, intent);
    }

    public static void stopLoadNews(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_NEWS);
        ServiceManager.runService(context, intent);
    }

    public static void stopLoadPrograms(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_PROGRAMS);
        ServiceManager.runService(context, intent);
    }

    public static void stopLoadStations(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_STATIONS);
        ServiceManager.runService(context, intent);
    }

    public static void stopSendMessageToRadio(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_SEND_MESSAGE);
        ServiceManager.runService(context, intent);
    }

    public static void stopRegistration(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_REG_USER);
        ServiceManager.runService(context, intent);
    }

    public static void stopRegistrationForPush(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_REG_FOR_PUSH);
        ServiceManager.runService(context, intent);
    }

    public static void stopLoadHoroscope(Context context) {
        Intent intent = new Intent(context, ApiLoaderService.class);
        intent.putExtra(COMMAND, STOP_HOROSCOPE);
        ServiceManager.runService(context, intent);
    }

    /**
     * Unlike the helpers, this stops the service directly through Context.stopService and sends no
     * command.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ApiLoaderService.class));
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so the CompatService base is set up before this class adds its
        // own state.
        super.onCreate();
        // The application context is used instead of the service itself, because task work and
        // delayed retries can outlive a single command.
        context = getApplicationContext();
        // The database is opened once per service instance, here in onCreate, before any intent
        // reaches onHandleWork. Every task body depends on it.
        db = new DatabaseHelper(context);
    }

    /**
     * Shared by all load tasks. Each task clears or writes only its own table through the matching
     * DAO getter.
     */
    private DatabaseHelper db;

    /**
     * One flag per load kind. A load method sets its flag before starting its Task, and that Task
     * clears it when its work ends. While a flag is true, the same command is ignored. A stop
     * clears the flag at once, so a new request can start.
     */
    private boolean fillNewsInProgress = false, fillDjsInProgress = false,
            fillProgramsInProgress = false, fillContactsInProgress = false, fillStationsInProgress = false,
            fillStationsInfoInProgress = false, fillDjInfoInProgress = false,
            sendMessageInProgress = false, registrationInProgress = false,
            registrationForPushInProgress = false;

    /**
     * The last Task started for each kind, kept so that a stop command or the next load can call
     * stop on it. A null field means that kind was never started.
     */
    private Task
            loadNewsTask, loadDjsTask,
            loadProgramsTask, loadContactsTask, loadStationsTask,
            loadStationsInfoTask, loadDjInfoTask,
            loadSendMessageTask, loadRegistrationTask, loadRegistrationForPushTask,
            loadHoroscopeTask, loadRegForPushTask, loadRegionInfoTask;

    /**
     * Runs once per delivered intent. It only dispatches: each case either starts a Task or stops
     * one, so this method returns without waiting for any network or database work.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            // getInt returns 0 when COMMAND is missing from the extras, and 0 selects NEWS. An
            // intent with no extras at all makes getExtras return null, and the catch below
            // absorbs that. Any code without a case is ignored.
            switch (intent.getExtras().getInt(COMMAND)) {
                case NEWS:
                    // A missing PAGE extra reads as 0, which is not 1, so the stored news is kept.
                    loadNews(intent.getExtras().getInt(PAGE));
                    break;
                case DJS:
                    loadDjs();
                    break;
                case PROGRAMS:
                    loadPrograms();
                    break;
                case CONTACTS:
                    loadContacts();
                    break;
                case STATIONS:
                    loadStations();
                    break;
                case STATION_INFO:
                    loadStationInfo(intent.getExtras().getString(URL));
                    break;
                case DJ_INFO:
                    loadDjInfo(intent.getExtras().getInt(ID));
                    break;
                case REG_FOR_PUSH:
                    regForPush();
                    break;
                case HOROSCOPE:
                    loadHoroscope();
                    break;
                case REGION_INFO:
                    loadRegionsInfo();
                    break;
                case STOP_STATION_INFO:
                    stopLoadStationInfo();
                    break;
                case STOP_DJS:
                    stopLoadDjs();
                    break;
                case STOP_CONTACTS:
                    stopLoadContacts();
                    break;
                case STOP_STATIONS:
                    stopLoadStations();
                    break;
                case STOP_PROGRAMS:
                    stopLoadPrograms();
                    break;
                case STOP_NEWS:
                    stopLoadNews();
                    break;
                case STOP_SEND_MESSAGE:
                    stopSendMessageToRadio();
                    break;
                case STOP_REG_USER:
                    stopRegistration();
                    break;
                case STOP_REG_FOR_PUSH:
                    stopRegistrationForPush();
                    break;
                case STOP_DJ_INFO:
                    stopLoadDjInfo();
                    break;
                case STOP_HOROSCOPE:
                    stopLoadHoroscope();
                    break;
                case STOP_REGION_INFO:
                    stopLoadRegionsInfo();
                    break;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Every stop method has this shape. It stops the stored Task if there is one and clears the
     * flag whether or not a task existed, so the next load request is accepted even if the old
     * work never reached its own flag reset.
     */
    private void stopLoadNews() {
        if (loadNewsTask != null) {
            loadNewsTask.stop();
        }

        fillNewsInProgress = false;
    }

    private void stopLoadPrograms() {
        if (loadProgramsTask != null) {
            loadProgramsTask.stop();
        }

        fillProgramsInProgress = false;
    }

    private void stopLoadDjs() {
        if (loadDjsTask != null) {
            loadDjsTask.stop();
        }

        fillDjsInProgress = false;
    }

    private void stopLoadStations() {
        if (loadStationsTask != null) {
            loadStationsTask.stop();
        }

        fillStationsInProgress = false;
    }

    private void stopLoadStationInfo() {
        if (loadStationsInfoTask != null) {
            loadStationsInfoTask.stop();
        }

        fillStationsInfoInProgress = false;
    }

    private void stopLoadDjInfo() {
        if (loadDjInfoTask != null) {
            loadDjInfoTask.stop();
        }

        fillDjInfoInProgress = false;
    }

    private void stopLoadContacts() {
        if (loadContactsTask != null) {
            loadContactsTask.stop();
        }

        fillContactsInProgress = false;
    }

    private void stopSendMessageToRadio() {
        if (loadSendMessageTask != null) {
            loadSendMessageTask.stop();
        }

        sendMessageInProgress = false;
    }

    private void stopRegistration() {
        if (loadRegistrationTask != null) {
            loadRegistrationTask.stop();
        }

        registrationInProgress = false;
    }

    private void stopRegistrationForPush() {
        if (loadRegistrationForPushTask != null) {
            loadRegistrationForPushTask.stop();
        }

        registrationForPushInProgress = false;
    }

    private void stopLoadHoroscope() {
        if (loadHoroscopeTask != null) {
            loadHoroscopeTask.stop();
        }

        loadHoroscopeInProgress = false;
    }

    private void loadHoroscope() {
        // The guard makes repeat HOROSCOPE commands no-ops until the running work ends or
        // STOP_HOROSCOPE clears the flag.
        if (!loadHoroscopeInProgress) {
            loadHoroscopeInProgress = true;

            // When the flag is false, the previous Task has finished or was stopped. Stopping it
            // again before the field is overwritten keeps only one horoscope Task on record.
            if (loadHoroscopeTask != null) {
                loadHoroscopeTask.stop();
            }

            loadHoroscopeTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        // The table is cleared before the fetch. If getHoroscopeArray throws, the
                        // table stays empty and the listener receives FAIL or INTERNET_FAIL.
                        db.clearHoroscope();
                        for (HoroscopeModel item : ApiClient.getHoroscopeArray()) {
                            try {
                                // A failed row is printed and skipped, and the loop goes on.
                                // COMPLETE is still sent after the loop, even if every row failed.
                                db.getHoroscopeDAO().createOrUpdate(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        notifyComplete(context, HOROSCOPE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, HOROSCOPE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, HOROSCOPE);
                    }

                    // This is reached after success and after either caught failure, so any of
                    // those three outcomes frees the flag.
                    loadHoroscopeInProgress = false;
                }
            });
        }
    }

    /**
     * Clears only the region-info flag and task.
     */
    private void stopLoadRegionsInfo() {
        if (loadRegionInfoTask != null) {
            loadRegionInfoTask.stop();
        }

        loadRegionInfoInProgress = false;
    }

    /**
     * Has its own flag and task, so it neither drops nor is dropped by a horoscope load.
     */
    private void loadRegionsInfo() {
        if (!loadRegionInfoInProgress) {
            loadRegionInfoInProgress = true;

            if (loadRegionInfoTask != null) {
                loadRegionInfoTask.stop();
            }

            loadRegionInfoTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        // Same order as the horoscope load: the rows are cleared first and then
                        // refilled item by item from getRegionInfoArray, with per-row SQL errors
                        // skipped.
                        db.clearAllRegionInfoModel();
                        for (RegionInfoModel item : ApiClient.getRegionInfoArray()) {
                            try {
                                db.getRegionInfoModelDao().createOrUpdate(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        notifyComplete(context, REGION_INFO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, REGION_INFO);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, REGION_INFO);
                    }

                    // Cleared on every path that returns normally, so a failed fetch does not
                    // block the next REGION_INFO command.
                    loadRegionInfoInProgress = false;
                }
            });
        }
    }

    private void loadStationInfo(final String url) {
        // One flag covers every URL, so concurrent requests for different stations are not queued.
        // Any request that arrives while one is running is dropped.
        if (!fillStationsInfoInProgress) {
            fillStationsInfoInProgress = true;

            if (loadStationsInfoTask != null) {
                loadStationsInfoTask.stop();
            }

            loadStationsInfoTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        // A single model is fetched and written with createOrUpdate. Nothing is
                        // cleared first, so info for other stations stays in the table.
                        StationInfoModel item = ApiClient.getStationsInfo(url);
                        try {
                            db.getStationsInfoDAO().createOrUpdate(item);
                        } catch (SQLException e) {
                            // After a database error, DB_FAIL is sent and control then falls
                            // through to COMPLETE, so the listener receives two messages for this
                            // one request.
                            e.printStackTrace();
                            notifyDbFail(context, STATION_INFO);
                        }

                        notifyComplete(context, STATION_INFO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, STATION_INFO);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, STATION_INFO);
                    }

                    fillStationsInfoInProgress = false;
                }
            });
        }
    }

    private void loadDjInfo(final int id) {
        // Same single-request guard as station info, keyed only on the flag and not on the id.
        if (!fillDjInfoInProgress) {
            fillDjInfoInProgress = true;

            if (loadDjInfoTask != null) {
                loadDjInfoTask.stop();
            }

            loadDjInfoTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        DjModel item = ApiClient.getDjInfo(id);
                        try {
                            // Writes through the same DJ DAO that loadDjs fills, so a fetched DJ
                            // updates or adds to the rows of the full list.
                            db.getDjsDAO().createOrUpdate(item);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            // As with station info, DB_FAIL here is followed by COMPLETE for the
                            // same DJ_INFO command.
                            notifyDbFail(context, DJ_INFO);
                        }

                        notifyComplete(context, DJ_INFO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, DJ_INFO);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, DJ_INFO);
                    }

                    fillDjInfoInProgress = false;
                }
            });
        }
    }

    private void loadStations() {
        if (!fillStationsInProgress) {
            fillStationsInProgress = true;

            if (loadStationsTask != null) {
                loadStationsTask.stop();
            }

            loadStationsTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        // Clear-then-refill: a failed fetch leaves the station table empty. Rows
                        // that fail to insert are skipped, and COMPLETE is still sent.
                        db.clearStations();

                        for (StationModel item : ApiClient.getStationsArray()) {
                            try {
                                db.getStationsDAO().createOrUpdate(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        notifyComplete(context, STATIONS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, STATIONS);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, STATIONS);
                    }

                    fillStationsInProgress = false;
                }
            });
        }
    }

    private void loadDjs() {
        if (!fillDjsInProgress) {
            fillDjsInProgress = true;

            if (loadDjsTask != null) {
                loadDjsTask.stop();
            }

            loadDjsTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        // Clearing the DJ table here also removes any rows that loadDjInfo wrote
                        // earlier. After this, only the DJs in the fetched list remain.
                        db.clearDjs();

                        for (DjModel item : ApiClient.getDjsArray()) {
                            try {
                                db.getDjsDAO().createOrUpdate(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        notifyComplete(context, DJS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, DJS);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, DJS);
                    }

                    fillDjsInProgress = false;
                }
            });
        }
    }

    private void loadPrograms() {
        if (!fillProgramsInProgress) {
            fillProgramsInProgress = true;

            if (loadProgramsTask != null) {
                loadProgramsTask.stop();
            }

            loadProgramsTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        db.clearPrograms();

                        for (ProgramModel item : ApiClient.getProgramsArray()) {
                            try {
                                // Plain create is used rather than createOrUpdate. The table was
                                // cleared just above, so every fetched program is inserted as a
                                // new row.
                                db.getProgramsDAO().create(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        notifyComplete(context, PROGRAMS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, PROGRAMS);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, PROGRAMS);
                    }

                    // Reached on success and on both caught failures, freeing PROGRAMS for the
                    // next request.
                    fillProgramsInProgress = false;
                }
            });
        }
    }

    private void loadNews(final int page) {
        if (!fillNewsInProgress) {
            fillNewsInProgress = true;

            if (loadNewsTask != null) {
                loadNewsTask.stop();
            }

            loadNewsTask = Task.async(new AsyncInterface() {
                @Override
                public List<NewsModel> asyncWorkWithResult() {
                    try {
                        // Unlike the other list loads, the fetch happens before any clear. A
                        // failed fetch of page 1 therefore leaves the old news in place.
                        List<NewsModel> newsModels = ApiClient.getNewsArray(page);

                        // Only page 1 replaces the stored news. For example, loading pages 1, 2
                        // and 3 in turn first clears the table and then adds the items of each
                        // page.
                        if (page == 1) {
                            db.clearNews();
                        }

                        for (NewsModel item : newsModels) {
                            try {
                                // Per-item SQL errors are swallowed. The broadcast still reports
                                // COMPLETE. A news item already held keeps its row.
                                NewsModel held = db.getNews(item.newsId);
                                // Copies the stored row's id onto the fetched item, so
                                // createOrUpdate is given that existing id. For example, newsId 57
                                // held under id 3 gets id 3 before the write.
                                if (held != null) {
                                    item.id = held.id;
                                }
                                db.getNewsDAO().createOrUpdate(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        notifyComplete(context, NEWS);
                        // The flag is cleared before the return here, because this return skips
                        // the reset below.
                        fillNewsInProgress = false;
                        return newsModels;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, NEWS);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, NEWS);
                    }
                    fillNewsInProgress = false;
                    return null;
                }

                @Override
                public void afterAsync(Object result) {

                }
            });
        }
    }

    private void loadContacts() {
        if (!fillContactsInProgress) {
            fillContactsInProgress = true;

            if (loadContactsTask != null) {
                loadContactsTask.stop();
            }

            loadContactsTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        // Same clear-then-refill pattern as stations and DJs, with per-row SQL
                        // errors skipped and COMPLETE sent at the end.
                        db.clearContacts();

                        for (ContactModel item : ApiClient.getContactsArray()) {
                            try {
                                db.getContactsDAO().createOrUpdate(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        notifyComplete(context, CONTACTS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFail(context, CONTACTS);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyInternetFail(context, CONTACTS);
                    }

                    fillContactsInProgress = false;
                }
            });
        }
    }

    private void regForPush() {
        // Has its own flag and Task. It sends no status message under API_LOADER on any outcome.
        if (!loadRegForPushInProgress) {
            loadRegForPushInProgress = true;

            if (loadRegForPushTask != null) {
                loadRegForPushTask.stop();
            }

            loadRegForPushTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                    try {
                        // The device token is read from Settings on each attempt, so a token
                        // stored between retries is picked up by the next try.
                        if (ApiClient.registerForPush(Settings.create(context).getPushDeviceToken()
                        ) == 200) {
                            // The delivered mark is set only when registerForPush returns exactly
                            // 200.
                            Settings.create(context).setPushStatusDelivered(true);
                        } else {
                            // retry registration later
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    regForPush(context);
                                }
                            }, 5000);
                        }
                    } catch (IOException e) {
                        // An IOException is only printed. No retry is posted, so only a later
                        // REG_FOR_PUSH command tries again.
                        e.printStackTrace();
                    }

                    // Cleared after the retry is posted. By the time the delayed intent arrives
                    // five seconds later, the flag is already false, so the retry is not dropped
                    // by the guard.
                    loadRegForPushInProgress = false;
                }
            });
        }
    }

    private void loadSendMessage(final String message) {
        if (!sendMessageInProgress) {
            sendMessageInProgress = true;

            if (loadSendMessageTask != null) {
                loadSendMessageTask.stop();
            }

            loadSendMessageTask = Task.async(new AsyncInterface() {
                @Override
                public void asyncWork() {
                }
            });
        }
    }
}
